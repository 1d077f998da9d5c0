/*
 * Runnable that runs UdpCore's send preparation and then sends the packets of the UdpCore it was
 * given.
 */
package com.alraren.udp.core;

public final class SenderTask implements Runnable {
	final UdpCore session;

    public SenderTask(UdpCore reference) {
        session = reference;
    }

	/**
	 * run() method of SenderTask.
	 */
	@Override
	public final void run() {
		UdpCore.prepareSend();
		UdpCore.sendPackets(session);
	}
}
