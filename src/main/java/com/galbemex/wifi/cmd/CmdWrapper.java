package com.galbemex.wifi.cmd;

import com.galbemex.model.entity.AirDevice;
import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * inner cmd wrapper
 * 
 */
public final class CmdWrapper {

	public WifiCmdDataPackage packet = null;
	private AirDevice cache = null;

	/**
	 * Wraps a packet; the cache field starts null and is never set here.
	 */
	public CmdWrapper(WifiCmdDataPackage packet) {
		this.packet = packet;
	}
}
