package com.alraren.udp.session;

import com.alraren.udp.core.SenderTask;
import com.alraren.udp.core.UdpCore;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * This class builds the UDP broadcast packet and starts {@link SenderTask}.
 * @internal
 */
public final class PacketSendTask implements Runnable {
	/**
	 * Current UDP session object.
	 */
	final UdpTransmitter session;

	/**
	 * Constructor.
	 * @param p_ref
	 * 		Current UDP session object.
	 * @see #run()
	 */
	public PacketSendTask(final UdpTransmitter p_ref) {
		session = p_ref;
	}

	/**
	 * run() method of PacketSendTask.
	 */
	@Override
	public final void run() {

		final UdpCore c = UdpTransmitter.core;
		try {
			// The socket and packetData are static on UdpCore, so only one packet build can run at
			// a time.
			UdpCore.socket = new DatagramSocket();

			UdpCore.socket.setBroadcast(true);

			// byte length : first byte is the total packet length
			// byte ssid length : second byte is ssid length
			// byte pwd length : third byte is password length
			// byte... ssid : ssid
			// byte... password : password
			// byte... request : device request content
			// byte checksum : MSB, LSB

			int len = 0;
			// Layout: total length, ssid length, password length, ssid, password, request, then
			// two checksum bytes.
			int index = 0;
			short checksum = 0;

			// The total length covers the 3 header bytes and the 2 checksum bytes, e.g. ssid 4,
			// password 8 and request 10 give 27. It is cast to a byte, so totals over 255 wrap.
			UdpCore.packetData[index++] = (byte) (3 + c.ssidBytes.length + c.passwordBytes.length
					+ c.requestBytes.length + 2);
			UdpCore.packetData[index++] = (byte) (c.ssidBytes.length);
			UdpCore.packetData[index++] = (byte) (c.passwordBytes.length);
			for (len = 0; len < c.ssidBytes.length; len++) {
				UdpCore.packetData[index++] = c.ssidBytes[len];
			}
			for (len = 0; len < c.passwordBytes.length; len++) {
				UdpCore.packetData[index++] = c.passwordBytes[len];
			}
			for (len = 0; len < c.requestBytes.length; len++) {
				UdpCore.packetData[index++] = c.requestBytes[len];
			}

			// The checksum is the sum of all unsigned bytes before the checksum field. A short
			// wraps past 32767, and only its low 16 bits are sent.
			for (len = 0; len < index; len++) {
				checksum += UdpCore.packetData[len] & 0xff;

			}

			// The high byte is sent first, then the low byte.
			UdpCore.packetData[index++] = (byte) ((checksum & 0xffff) >> 8);
			UdpCore.packetData[index++] = (byte) (checksum & 0xff);

		} catch (final SocketException e) {
			e.printStackTrace();
		}

		// The sender thread starts even when creating the socket failed.
		final Thread t = new Thread(new SenderTask(c));

		t.start();
	}
}
