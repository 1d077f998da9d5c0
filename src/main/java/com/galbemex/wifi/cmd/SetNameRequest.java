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
		// Announces 32 bytes, but the name is kept only as text and is not encoded into data here.
		packet.dataLength = 32;
		this.text = newName;
	}

}
