/*
 * execute starts this task on its own thread, which repeats the round until cancel. flag, length,
 * checksum, mac and payload must be set before execute, because run copies them into one value
 * array when it starts. cancel sets a volatile flag that every loop tests. With mayInterrupt it
 * also wakes a sleeping thread, which then ends through the InterruptedException branch.
 */
package com.alraren;

import com.alraren.udp.core.UdpCore;
import com.xxx.framework.util.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends the EasyConnect payload until cancelled. A device that is not yet on the network can only
 * see the lengths of the frames, so each value is carried by the length of one UDP datagram
 * (VALUE_BASE + value) sent to the subnet broadcast address; every round starts with SYNC_COUNT
 * datagrams of SYNC_LENGTH. Values of a round: flag, length, checksum (4, big-endian), mac (6),
 * payload (length).
 */
final class SendTask implements Runnable {
	static final int PORT = 8093;
	static final int SYNC_LENGTH = 400;
	static final int SYNC_COUNT = 3;
	static final int VALUE_BASE = 16;

	final CipherSession session;
	/** 0 = plain payload, else encrypted. */
	final byte flag;
	int checksum;
	int length;
	int index;
	int round;
	byte[] payload;
	char[] mac;
	private volatile boolean cancelled;
	private Thread thread;

	SendTask(CipherSession session, byte flag) {
		this.session = session;
		this.flag = flag;
	}

	final void execute(String... params) {
		thread = new Thread(this, "EasyConnectSend");
		thread.start();
	}

	final void cancel(boolean mayInterrupt) {
		cancelled = true;
		if (mayInterrupt && thread != null) {
			thread.interrupt();
		}
	}

	@Override
	public final void run() {
		// One flag, one length, four checksum and six mac values come before the payload, so the
		// payload starts at index 12.
		byte[] values = new byte[12 + length];
		values[0] = flag;
		values[1] = (byte) length;
		for (int i = 0; i < 4; i++) {
			// Most significant byte first: a checksum of 0x0A0B0C0D gives the values 0x0A, 0x0B,
			// 0x0C and 0x0D.
			values[2 + i] = (byte) (checksum >>> (24 - 8 * i));
		}
		for (int i = 0; i < 6; i++) {
			values[6 + i] = (byte) mac[i];
		}
		System.arraycopy(payload, 0, values, 12, length);
		// Only the datagram length matters, so one zero-filled buffer serves every send; the
		// largest length, 16 + 255, fits in 400.
		byte[] buffer = new byte[SYNC_LENGTH];
		DatagramSocket socket = null;
		try {
			InetAddress target = UdpCore.broadcastTarget();
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			while (!cancelled) {
				for (int i = 0; i < SYNC_COUNT && !cancelled; i++) {
					socket.send(new DatagramPacket(buffer, SYNC_LENGTH, target, PORT));
					Thread.sleep(2);
				}
				for (index = 0; index < values.length && !cancelled; index++) {
					// The mask reads the byte as 0 to 255, so a value of 0x80 gives a 144-byte
					// datagram rather than a negative length.
					socket.send(new DatagramPacket(buffer, VALUE_BASE + (values[index] & 0xff), target, PORT));
					Thread.sleep(2);
				}
				round++;
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Logger2.info(getClass(), "send cancelled after round " + round);
		} catch (Exception e) {
			Logger2.errorWithCause(getClass(), "send failed", e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
