/*
 * Pairs a new 16-byte array with the ReceiveHolder passed in as its owner.
 */
package com.galbemex.wifi.cmd;

/**
 * 
 * Local buffer
 * 
 */
public final class BufferHolder {
	byte[] bytes;
	final ReceiveHolder owner;

	public BufferHolder(ReceiveHolder cmdWifiWrapper) {
		owner = cmdWifiWrapper;
		bytes = new byte[16];
	}
}
