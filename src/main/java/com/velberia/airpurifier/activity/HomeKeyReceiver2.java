/*
 * Broadcast receiver for ActivityAddDevice. When the intent's "reason" extra equals "homekey", it
 * reports operation 4 and unregisters the activity's closeDialogReceiver, if one is set.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HomeKeyReceiver2 extends BroadcastReceiver {
    final ActivityAddDevice device;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String s = intent.getStringExtra("reason");
        // Calling equals on the literal keeps a missing extra, which reads as null, from throwing.
        if ("homekey".equals(s)) {
            device.reportOperation(4);
            if (device.closeDialogReceiver != null) {
                device.unregisterReceiver(device.closeDialogReceiver);
                // Clearing the field stops a later home-key broadcast from unregistering the same
                // receiver twice, which Android rejects with IllegalArgumentException.
                device.closeDialogReceiver = null;
            }
        }
    }

    HomeKeyReceiver2(ActivityAddDevice addDevicevice) {
        super();
        device = addDevicevice;
    }
}
