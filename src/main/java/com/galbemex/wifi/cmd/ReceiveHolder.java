/*
 * Keeps a received WifiCmdDataPackage together with a 16-byte BufferHolder, created with this
 * instance as its owner so each refers to the other.
 */
package com.galbemex.wifi.cmd;

import com.galbemex.wifi.WifiCmdDataPackage;

public final class ReceiveHolder {

	public WifiCmdDataPackage packet = null;

	private final BufferHolder holder = new BufferHolder(this);

	public ReceiveHolder(WifiCmdDataPackage packet) {
		this.packet = packet;
	}
}
