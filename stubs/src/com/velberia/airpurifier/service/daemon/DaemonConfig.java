// Stand-in for the daemon keep-alive SDK: its configuration, and the call that (re)starts the kept-alive service.
package com.velberia.airpurifier.service.daemon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DaemonConfig {
    /** Services started through startDaemon, in order ("class@interval"). */
    public static final List<String> STARTED_SERVICES = Collections.synchronizedList(new ArrayList<>());

    public DaemonConfig() {
    }

    /** Starts the service now; the interval (seconds) is how often a real daemon would check on it. */
    public static void startDaemon(Context context, Class<?> serviceClass, int interval) {
        context.startService(new Intent(context, serviceClass));
        STARTED_SERVICES.add(serviceClass.getName() + "@" + interval);
        Log.i("DaemonUtil", "daemon started " + serviceClass.getName() + " every " + interval + " s");
    }
}
