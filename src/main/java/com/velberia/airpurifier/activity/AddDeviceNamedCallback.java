/*
 * Handles the naming fragment's outcome. Both success and cancel report an operation code to the
 * activity, copy the naming and password values from the bundle, and then finish it. Only success
 * also stores the chosen name.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.FragmentListener;

final class AddDeviceNamedCallback implements FragmentListener {
    final ActivityAddDevice device;

    AddDeviceNamedCallback(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        // Success reports 2 and sets step4 to 2; cancel reports 3 and sets step4 to 1.
        device.reportOperation(2);
        device.step4 = 2;
        device.named = bundle.getInt("named", 0);
        // Only success copies the name; Bundle.getString yields null when "named_s" is missing.
        device.deviceName = bundle.getString("named_s");
        device.passwordStep = bundle.getInt("password", 0);
        device.finish();
    }

    @Override
    public final void onCancel(Bundle bundle) {
        device.reportOperation(3);
        device.step4 = 1;
        device.named = bundle.getInt("named", 0);
        device.passwordStep = bundle.getInt("password", 0);
        device.finish();
    }

    @Override
    public final void onFailure(Bundle bundle) {
    }
}
