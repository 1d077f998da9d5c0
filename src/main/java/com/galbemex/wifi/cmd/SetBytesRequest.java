package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * set data from {@code byte[]} raw data set from {@code string}
 */

public final class SetBytesRequest {

	/**
	 * wifi data package
	 */
	public WifiCmdDataPackage packet = null;

	/**
	 * raw bytes of the string
	 */
	public byte[] bytes;

	public SetBytesRequest(WifiCmdDataPackage packet) {
		this.packet = packet;
	}

	public SetBytesRequest(String newName) {
		packet = new WifiCmdDataPackage((short) 26);
		packet.subCmd = 0;

		// Uses the platform charset; dataLength is cut to a short.
		bytes = newName.getBytes();
		packet.dataLength = (short) bytes.length;
	}

}
