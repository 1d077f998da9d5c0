/*
 * Wraps the WifiCmdDataPackage passed to the constructor in a public field, next to a private
 * GalbemexDevice reference that starts as null.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * inner cmd wrapper
 * 
 */
public final class CmdWrapper {

	public WifiCmdDataPackage packet = null;
	private GalbemexDevice cache = null;

	public CmdWrapper(WifiCmdDataPackage packet) {
		this.packet = packet;
	}
}
