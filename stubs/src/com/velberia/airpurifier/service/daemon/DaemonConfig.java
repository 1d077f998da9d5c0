// Stand-in for the daemon keep-alive SDK: its configuration, and the call that (re)starts the kept-alive service.
package com.velberia.airpurifier.service.daemon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class DaemonConfig {
    public DaemonConfig() {
    }

    /** Starts the service now; the interval (seconds) is how often a real daemon would check on it. */
    public static void startDaemon(Context context, Class<?> serviceClass, int interval) {
        context.startService(new Intent(context, serviceClass));
        Log.i("DaemonUtil", "daemon started " + serviceClass.getName() + " every " + interval + " s");
    }
}
