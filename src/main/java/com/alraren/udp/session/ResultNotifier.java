/*
 * Delivers one session event to a SessionCallback on a new thread, so the code that reports an
 * outcome never runs the callback itself. Each constructor records the event code plus an optional
 * exception or result object, then starts the thread as its last step. The exception constructor
 * forces the ERROR code.
 */
package com.alraren.udp.session;

import com.alraren.packet.EasyLinkEvent;
import com.alraren.packet.SessionCallback;

/**
 * Utility class to notify Easylink result asynchronously.
 */
final class ResultNotifier implements Runnable {
	final UdpTransmitter session;

    /**
	 * Session callback reference.
	 */
	private SessionCallback callback;
	/**
	 * Call back status.
	 */
	private int code;
	/**
	 * Error information.
	 */
	private Exception error;
	/**
	 * Result object, e.g. the received acknowledgement.
	 */
	private Object result;

	/**
	 * Constructor.
	 */
	public ResultNotifier(final UdpTransmitter ref, final SessionCallback p_callback,
			final int p_code) {
        session = ref;
		callback = p_callback;
		code = p_code;
		error = null;
		final Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Constructor.
	 */
	public ResultNotifier(final UdpTransmitter ref, final SessionCallback p_callback,
			final Exception p_e) {
        session = ref;
		callback = p_callback;
		code = EasyLinkEvent.ERROR;
		error = p_e;
		final Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Constructor.
	 */
	public ResultNotifier(final UdpTransmitter ref, final SessionCallback p_callback,
			final int p_code, final Object nodeInfo) {
        session = ref;
		callback = p_callback;
		code = p_code;
		error = null;
		result = nodeInfo;
		final Thread t = new Thread(this);
		t.start();
	}

	/**
	 * run() method of ResultNotifier.
	 */
	@Override
	public final void run() {
		try {
			if (callback != null) {
				// Error is null except in the exception constructor, and result is null except in
				// the four-argument one; anything the callback throws is printed and swallowed.
				callback.onEvent(code, error, result);
			}
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
