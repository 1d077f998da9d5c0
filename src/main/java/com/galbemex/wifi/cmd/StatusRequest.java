/*
 * Either builds an outgoing command-49 package with subCmd 0 and zero data length, or wraps a
 * received package unchanged for the caller to read.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * status request
 */
public final class StatusRequest {

	public WifiCmdDataPackage packet = null;

	public StatusRequest() {
		packet = new WifiCmdDataPackage((short) 49);
		packet.subCmd = 0;
	}

	/**
	 * constructor
	 * 
	 * @param packet
	 */
	public StatusRequest(WifiCmdDataPackage packet) {
		this.packet = packet;
	}
}
