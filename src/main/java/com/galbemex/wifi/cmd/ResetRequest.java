/*
 * Builds a command-25 package with subCmd 0 and dataLength 0, so toBytes yields the 8-byte header
 * alone.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * reset request
 * 
 * 
 */
public final class ResetRequest {

	/**
	 * wifi request
	 */
	public WifiCmdDataPackage packet = null;

	public ResetRequest() {
		packet = new WifiCmdDataPackage((short) 25);
		packet.subCmd = 0;
		packet.dataLength = 0;
	}

}
