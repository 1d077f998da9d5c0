/*
 * Holds the action and MAC parsed from one UDP reply.
 */
package com.ralsadex.smartconfig;

final class UdpMessage {
	UdpMessage(UdpReceiveThread receiver) {
		super();
		this.owner = receiver;
	}

	String action;
	String mac;

	final UdpReceiveThread owner;
}
