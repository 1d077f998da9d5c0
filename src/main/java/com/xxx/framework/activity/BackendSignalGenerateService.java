/*
 * Runs a Timer whose SignalSenderTask, given this service, fires at once and then every 3000 ms on
 * the timer's own thread. Binding is not offered, as onBind returns null.
 */
package com.xxx.framework.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

/**
 * Test service that sends Signal.TEST_SIGNAL from the background every few seconds while it runs.
 */
public class BackendSignalGenerateService extends Service {
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new SignalSenderTask(this), 0, 3000);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further runs. Otherwise the timer's thread would keep firing after the
		// service ends.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
