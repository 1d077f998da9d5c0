// Stand-in for the daemon keep-alive SDK: what a delayed daemon start needs.
package com.velberia.airpurifier.service.daemon;

import android.content.Context;

public final class DaemonStartRequest {
    public Context context;
    public Class<?> serviceClass;
    public int interval;
}
