package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * set password command
 * 
 */
public final class SetPasswordRequest {

	/**
	 * wifi data package
	 */
	public WifiCmdDataPackage packet = null;

	/**
	 * password raw data
	 */
	public String password = null;

	public SetPasswordRequest(WifiCmdDataPackage packet) {
		this.packet = packet;
	}

	public SetPasswordRequest(String password) {
		packet = new WifiCmdDataPackage((short) 24);
		packet.subCmd = 0;
		// The text is sent as is; a null one as 32 zero bytes.
		packet.dataLength = (short) (password == null ? 32 : password.length());
		this.password = password;
	}

}
