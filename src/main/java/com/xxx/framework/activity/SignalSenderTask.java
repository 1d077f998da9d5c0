/*
 * Timer task that, on each run, logs and broadcasts Signal.TEST_SIGNAL with the given service's
 * application as context; it keeps the service only to reach that context.
 */
package com.xxx.framework.activity;

import android.util.Log;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

import java.util.TimerTask;

final class SignalSenderTask extends TimerTask {

	final BackendSignalGenerateService service;

	SignalSenderTask(BackendSignalGenerateService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Log.d("TEST", "send signal from service");
		SignalSender.send(service.getApplication(), Signal.TEST_SIGNAL);
	}
}
