/*
 * Either builds an outgoing command-48 package with subCmd 0 and zero data length, or keeps a
 * received package as given without parsing it.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * config request
 */
public final class ConfigRequest {

	/**
	 * wifi request package
	 */
	public WifiCmdDataPackage packet = null;

	public ConfigRequest() {
		packet = new WifiCmdDataPackage((short) 48);
		packet.subCmd = 0;
	}

	/**
	 * constructor
	 * 
	 * @param packet
	 */
	public ConfigRequest(WifiCmdDataPackage packet) {
		this.packet = packet;
	}

}
