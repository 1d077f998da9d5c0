/*
 * Click handler that sets the add-device activity's actionState to 2 and then starts device
 * linking; the state is assigned before the link starts.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

final class AddDeviceStateClickListener implements View.OnClickListener {
    final ActivityAddDevice device;

    AddDeviceStateClickListener(ActivityAddDevice addDevicevice) {
        device = addDevicevice;
    }

    @Override
    public final void onClick(View view) {
        device.actionState = 2;
        device.startDeviceLink();
    }
}
