// Stand-in for the daemon keep-alive SDK: starting the watcher for this package; the stand-in records the start (no native watcher process exists here).
package com.velberia.airpurifier.service.daemon;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DaemonConfig2 {
    /** Each start, as "package apkPath". */
    public static final List<String> STARTS = Collections.synchronizedList(new ArrayList<>());

    private final String packageName;
    private final String apkPath;
    private final Map<?, ?> clientConfig;

    public DaemonConfig2(DaemonConfig config, String packageName, String apkPath, Map<?, ?> clientConfig) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.clientConfig = clientConfig;
    }

    public void start() {
        STARTS.add(packageName + " " + apkPath);
        Log.i("DaemonUtil", "daemon watcher started for " + packageName + " (" + clientConfig.size() + " settings)");
    }
}
