/*
 * Holds the settings and live state of one connection: host, port, key, passphrase, callback,
 * request and the UdpTransmitter doing the work. stop() closes the worker only while the session
 * is active. reset() also drops the worker, so the next start has to create a new one.
 */
package com.alraren.packet;

import com.alraren.udp.session.UdpTransmitter;

/**
 * Connect session
 * 
 */
public final class ConnectSession {
	public int					port;
	public String				host	= null;
	public String				key		= null;
	private String				passphrase		= null;
	public DeviceRequest		request;
	public UdpTransmitter		worker	= null;
	public boolean				active	= false;
	public SessionCallback callback	= null;

	/**
	 * Constructor
	 * 
	 * @param host - Address.
	 * @param key - Key.
	 * @param passphrase - passphrase.
	 * @param callback - callback.
	 * @param port - port.
	 */
	public ConnectSession(String host, String key, String passphrase, SessionCallback callback, int port) {
		this.host = host;
		this.key = key;
		this.passphrase = passphrase;
		this.callback = callback;
		this.port = port;
	}

	/**
	 * Ends the running send so that the next start begins a new one.
	 */
	public final void reset() {
		stop();
		worker = null;
	}

	public final void stop() {
		if (this.active) {
			try {
				// active is cleared before close, so a repeated stop does nothing even if close
				// throws.
				this.active = false;
				worker.close();
			} catch (Exception e) {
				// Close failures are only printed; the session still counts as inactive.
				e.printStackTrace();
			}
		}
	}

}
