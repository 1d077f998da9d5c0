// Stand-in for MediaTek's Elian smart-connection library (native): sends the Wi-Fi credentials to the TCL device stand-in over UDP on loopback.
package com.mediatek.elian;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Instead of coding the credentials into packet lengths for a device in monitor mode, each round
 * is one datagram [auth][len][ssid][len][password][len][custom] (UTF-8, lengths one byte each)
 * sent to 127.0.0.1:PORT every 200 ms from StartSmartConnection until StopSmartConnection.
 */
public class ElianNative {

	public static final int PORT = 30740;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private volatile Thread sender;

	/** Whether the library is loaded; the stand-in always is. */
	public static boolean a() {
		return true;
	}

	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public synchronized int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		StopSmartConnection();
		final byte[] payload = encode(ssid, password, custom, authMode);
		Thread t = new Thread(new Runnable() {
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
					DatagramPacket packet = new DatagramPacket(payload, payload.length,
							InetAddress.getByName("127.0.0.1"), PORT);
					while (sender == Thread.currentThread()) {
						socket.send(packet);
						Thread.sleep(200);
					}
				} catch (Exception e) {
					// stopped, or the socket failed: the round ends
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		}, "ElianSender");
		t.setDaemon(true);
		sender = t;
		t.start();
		return 0;
	}

	public synchronized int StopSmartConnection() {
		Thread t = sender;
		sender = null;
		if (t != null) {
			t.interrupt();
		}
		return 0;
	}

	private static byte[] encode(String ssid, String password, String custom, byte authMode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(authMode);
		for (String s : new String[] { ssid, password, custom }) {
			byte[] b = (s == null ? "" : s).getBytes(UTF8);
			out.write(b.length);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}
}
