/*
 * Done callback for ActivityAddDevice that only writes a debug log line when invoked; it reads
 * none of the activity's state.
 */
package com.velberia.airpurifier.activity;

import android.util.Log;

import com.ralsadex.device.callback.DoneCallback;

final class AddDeviceTclReceiverListener implements DoneCallback {
    final ActivityAddDevice device;

    AddDeviceTclReceiverListener(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onDone() {
        Log.d("TCL", "receiver");
    }
}
