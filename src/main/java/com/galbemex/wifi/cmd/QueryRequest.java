/*
 * Either builds an outgoing command-52 package with subCmd 0 and zero data length, or holds a
 * received one unchanged.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * Query request
 */
public final class QueryRequest {

	public WifiCmdDataPackage packet = null;

	public QueryRequest() {
		packet = new WifiCmdDataPackage((short) 52);
		packet.subCmd = 0;
	}

	public QueryRequest(WifiCmdDataPackage packet) {
		this.packet = packet;
	}

}
