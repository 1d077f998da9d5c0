/*
 * prepareSend resolves the target and clears the stop flag. The caller then assigns socket and
 * fills packetData before calling sendPackets, which loops on the calling thread. stop, called
 * from another thread, sets the volatile flag and closes the socket, so a send in progress fails
 * and the loop ends. All of this state is static, so every instance shares one sender.
 */
package com.alraren.udp.core;

import com.alraren.packet.DeviceRequest;
import com.galbemex.device.UdpBroadcastRunnable;
import com.xxx.framework.network.BroadcastAddress;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Shared EasyLink sender: the packet built in packetData (first byte = its length) is sent to the
 * subnet broadcast address every SEND_INTERVAL ms until stop().
 */
public final class UdpCore {
	public static final int PORT = 8092;
	static final int SEND_INTERVAL = 100;
	/** The all-hosts address (a netmask of 0 gives it too); the probe setting points it elsewhere. */
	static final String ALL_HOSTS = "255.255.255.255";

	public static DatagramSocket socket;
	public static byte[] packetData = new byte[256];
	private static volatile boolean stopped;
	private static InetAddress target;

	public final byte[] ssidBytes;
	public final byte[] passwordBytes;
	public final byte[] requestBytes;

	public UdpCore(String ssid, String password, DeviceRequest request) throws UnsupportedEncodingException {
		ssidBytes = ssid.getBytes("UTF-8");
		passwordBytes = password.getBytes("UTF-8");
		requestBytes = request.toBytes();
	}

	public static void prepareSend() {
		stopped = false;
		try {
			target = broadcastTarget();
		} catch (Exception e) {
			e.printStackTrace();
			// With no target the flag stays set, so sendPackets returns at once.
			stopped = true;
		}
	}

	/** The subnet broadcast address, else the all-hosts one or where the probe setting points. */
	public static InetAddress broadcastTarget() throws UnknownHostException {
		String address = BroadcastAddress.getInstance().broadcastAddress;
		// A known subnet address is used as it is; a null or all-hosts value falls back to the
		// property, which defaults to the all-hosts address.
		return InetAddress.getByName(address != null && !ALL_HOSTS.equals(address) ? address
				: System.getProperty(UdpBroadcastRunnable.PROBE_ADDRESS_PROPERTY, ALL_HOSTS));
	}

	public static void sendPackets(UdpCore core) {
		// Read once per call: the datagram is the first length bytes of packetData, the length
		// byte included, so a first byte of 32 sends 32 bytes.
		int length = packetData[0] & 0xff;
		while (!stopped && socket != null) {
			try {
				socket.send(new DatagramPacket(packetData, length, target, PORT));
				Thread.sleep(SEND_INTERVAL);
			} catch (Exception e) {
				// a closed socket or an interrupt ends the sending
				break;
			}
		}
	}

	public static void stop() {
		stopped = true;
		if (socket != null) {
			socket.close();
		}
	}
}
