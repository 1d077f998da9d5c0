package com.alraren.udp.session;

import com.alraren.packet.DeviceRequest;
import com.alraren.packet.SessionCallback;
import com.alraren.udp.core.UdpCore;

import java.net.DatagramSocket;

/**
 * This class manages one UDP Client session.
 * @internal
 */
public final class UdpTransmitter {
	/**
	 * Reference to UdpCore. This object is shared among all sessions.
	 */
	static UdpCore core;

	/**
	 * All sessions share one UdpCore through the static core field, so constructing a second
	 * transmitter replaces the core the first one uses.
	 */
	public Thread worker;
	public boolean stopped;
	public boolean closed;
	public int port;
	/**
	 * Callback class.
	 */
	SessionCallback callback = null;

	/**
	 * Acknowledgement timeout in milliseconds.
	 */
	int timeout = 60000;

	/**
	 * Socket object to receive acknowledgement.
	 */
	public DatagramSocket socket = null;

	/**
	 * @param p_ssid
	 * 		AP's SSID which target device is connected to.
	 * @param p_ssid_password
	 * 		AP service set identifier (SSID) password.
	 * @param p_devReq
	 * 		Device request sent together with the credentials.
	 * @param p_callback
	 * 		Callback class
	 * @param p_timeout
	 * 		Acknowledgement timeout in milliseconds; values <= 0 keep the default.
	 */
	public UdpTransmitter(final String p_ssid, final String p_ssid_password,
			final DeviceRequest p_devReq, final SessionCallback p_callback,
			int p_timeout) {
		// If UdpCore construction throws, the failure is passed on to the caller as an unchecked
		// exception.
		try {
			core = new UdpCore(p_ssid,p_ssid_password,p_devReq);
			if (p_timeout > 0)
				timeout = p_timeout;
			callback = p_callback;
		} catch (final Exception e) {
			throw new IllegalStateException("UdpCore construction failed", e);
		}
	}

	/**
	 * Close opened scoket.
	 */
	public final void close() {
		// Setting closed before the socket is closed lets AckReceiver tell a deliberate close
		// apart from a real receive failure and stay silent.
		stopped = true;
		closed = true;
		if (socket != null) {
			socket.close();
		}
		UdpCore.stop();
	}
}
