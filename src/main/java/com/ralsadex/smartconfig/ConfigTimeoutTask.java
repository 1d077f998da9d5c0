/*
 * Timer task that fires when no device reply arrives in time. It broadcasts the fail action,
 * limited to this app's package, for ConfigResultReceiver, then stops the configuration task.
 */
package com.ralsadex.smartconfig;

import android.content.Intent;
import android.util.Log;

import java.util.TimerTask;

public final class ConfigTimeoutTask extends TimerTask {
    private static final String LOG_TAG = "SmartConfig.XCDConfigClass";

    final SmartConfigTask owner;

    public ConfigTimeoutTask(SmartConfigTask smartConfig) {
        super();
        this.owner = smartConfig;
    }

    public final void run() {
        Log.v(LOG_TAG, "over time");
        Intent failIntent = new Intent("com.ralsadex.action_config_fail");
        failIntent.setPackage(this.owner.context.getPackageName());
        this.owner.context.sendBroadcast(failIntent);
        this.owner.stop();
    }
}
