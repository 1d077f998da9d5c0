package com.ralsadex.smartconfig;

/**
 * One parsed reply holding the action text and the device MAC.
 */
final class UdpMessage {
	UdpMessage(UdpReceiveThread arg2) {
		super();
		this.owner = arg2;
	}

	String action;
	String mac;

	final UdpReceiveThread owner;
}
