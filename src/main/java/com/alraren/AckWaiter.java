/*
 * Runs on the client's UDP handler thread and receives datagrams on the client's socket. It stops
 * when one of four things happens: a successful ack arrives, the time budget runs out, the socket
 * fails, or the client stops running. Each outcome is reported through notifyListener, and the
 * client is always stopped at the end.
 */
package com.alraren;

import com.alraren.packet.AckResponse;
import com.xxx.framework.util.Logger2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;

final class AckWaiter implements Runnable {
	final AlraRenClient	owner;

	AckWaiter(AlraRenClient owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Receive Ack
		int remaining = owner.timeout;
		// One buffer and one packet are reused for every receive in this loop.
		byte[] ack = new byte[1024];
		DatagramPacket ackPackage = new DatagramPacket(ack, 1024);
		int count = 0;
		Logger2.info(owner.getClass(), "waitForAck");

		while (owner.running) {
			long timestamp = System.nanoTime();
			try {
				// The value passed here is always positive, because the constructor keeps only
				// positive timeouts and the loop exits as soon as the budget reaches zero.
				owner.socket.setSoTimeout(remaining);
				Logger2.info(owner.getClass(), "receive.......");
				owner.socket.receive(ackPackage);
				count++;
				Logger2.info(owner.getClass(), "receive a udp ack package: " + ackPackage.getLength() + " count: " + count);
			} catch (InterruptedIOException e) {
				owner.notifyListener(1, "超时 " + e.getMessage(), e);
				break;
			} catch (SocketException e) {
				owner.notifyListener(2, " SocketException " + e.getMessage(), e);
				break;
			} catch (IOException e) {
				owner.notifyListener(2, " IOException " + e.getMessage(), e);
				break;
			}

			// Success
			AckResponse ackResp = new AckResponse(ackPackage.getData());
			if (ackResp.isSuccess()) {
				Logger2.info(owner.getClass(), "upd ack success Did: " + ackResp.getId());
				owner.notifyListener(0, "成功", ackResp);
				break;
			}

			// The milliseconds spent in this iteration are subtracted from the budget, so replies
			// that are not successful cannot extend the wait; for example, a budget of 60000 with
			// 250 ms elapsed leaves 59750.
			remaining = (int) (remaining - ((System.nanoTime() - timestamp) / 1000 / 1000));
			if (remaining <= 0) {
				owner.notifyListener(1, "超时 timeout < 0", new Exception("超时"));
				break;
			}
		}
		owner.stop();
	}
}
