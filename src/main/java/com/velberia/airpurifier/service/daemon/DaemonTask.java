/*
 * Timer task that, when run, starts the daemon from the stored start request's context, service
 * class and interval.
 */
package com.velberia.airpurifier.service.daemon;

import android.util.Log;

import java.util.TimerTask;

final class DaemonTask extends TimerTask {
    final DaemonStartRequest config;

    DaemonTask(DaemonStartRequest config) {
        this.config = config;
    }

    @Override
	public final void run() {
        try {
            DaemonConfig.startDaemon(config.context, config.serviceClass, config.interval);
        } catch (Exception e) {
            Log.e("DaemonUtil", "start daemon failed when delay", e);
        }

    }
}
