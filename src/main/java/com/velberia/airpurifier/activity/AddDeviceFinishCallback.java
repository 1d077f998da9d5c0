/*
 * Fragment listener that finishes ActivityAddDevice on either success or cancel and ignores
 * failure, so the activity stays on screen only after a failure report.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.FragmentListener;

final class AddDeviceFinishCallback implements FragmentListener {
    final ActivityAddDevice device;

    AddDeviceFinishCallback(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        device.finish();
    }

    @Override
    public final void onCancel(Bundle bundle) {
        device.finish();
    }

    @Override
    public final void onFailure(Bundle bundle) {
    }
}
