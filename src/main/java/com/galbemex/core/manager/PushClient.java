/*
 * One lazily created instance owns at most one connection. connect, disconnect and isDisconnected
 * all lock the instance, so replacing a channel and closing it cannot interleave. start reads the
 * stored account id and connects only when no channel is open. Incoming events go to a listener
 * whose handler runs on the main looper.
 */
package com.galbemex.core.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galbemex.config.PushConfig;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.gopush.GoPushConnection;
import com.galbemex.gopush.GoPushListenerImpl;

/**
 * The push channel of the app process: device status feeds, online changes and notifications for
 * the signed-in user, handled by GoPushListenerImpl.
 */
public final class PushClient {
	static final String HOST = "push.service.example";
	static final int PORT = 8090;

	private static PushClient instance;

	private final PushConfig config = new PushConfig();
	private GoPushConnection connection;

	private PushClient() {
	}

	public static synchronized PushClient getInstance() {
		if (instance == null) {
			instance = new PushClient();
		}
		return instance;
	}

	/** Opens the channel of the user (key "PUSHB_" + uid) on a new thread, replacing any open one. */
	public synchronized void connect(String uid) {
		// Closes and drops any open channel first, so two are never open together.
		disconnect();
		final GoPushConnection c = new GoPushConnection(HOST, PORT, "PUSHB_" + uid, config.heartbeatIntervalSeconds,
				0, 0, new GoPushListenerImpl(new Handler(Looper.getMainLooper())), config.heartbeatEnabled);
		connection = c;
		// c.start runs on a new thread, so connect returns without waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				c.start();
			}
		}, "PushClient").start();
	}

	/** Connects for the signed-in user unless a channel is open. */
	public void start() {
		String uid = SettingsStore.getInstance().getString("accountPassport", null);
		// A missing or empty account id skips the connect.
		if (!TextUtils.isEmpty(uid) && isDisconnected()) {
			connect(uid);
		}
	}

	public synchronized void disconnect() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	public synchronized boolean isDisconnected() {
		// Also true when the connection reports itself closed, so start can replace a dropped
		// channel.
		return connection == null || connection.closed;
	}
}
