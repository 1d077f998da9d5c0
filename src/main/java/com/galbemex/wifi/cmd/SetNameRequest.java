package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * command to set wifi device name
 */

public final class SetNameRequest {

	/**
	 * wifi data package
	 */
	public WifiCmdDataPackage packet = null;

	/**
	 * name raw data
	 */
	public String text = null;

	public SetNameRequest(WifiCmdDataPackage packet) {
		this.packet = packet;
	}

	public SetNameRequest(String newName) {
		packet = new WifiCmdDataPackage((short) 22);
		packet.subCmd = 0;
		// The text is sent as is; a null one as 32 zero bytes.
		packet.dataLength = (short) (newName == null ? 32 : newName.getBytes().length);
		this.text = newName;
	}

}
