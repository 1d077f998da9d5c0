/*
 * Handles the link fragment's outcome for ActivityAddDevice: success sets step0 to 2, stores the
 * product id from the bundle and shows the Wi-Fi password fragment; cancel finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.FragmentListener;

final class AddDeviceLinkCallback implements FragmentListener {
    final ActivityAddDevice device;

    AddDeviceLinkCallback(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        device.step0 = 2;
        // Bundle.getInt yields 0 when "pid" is absent, so deviceType then becomes 0.
        device.deviceType = bundle.getInt("pid");
        device.showWifiPasswordFragment();
    }

    @Override
    public final void onCancel(Bundle bundle) {
        device.finish();
    }

    @Override
    public final void onFailure(Bundle bundle) {
    }
}
