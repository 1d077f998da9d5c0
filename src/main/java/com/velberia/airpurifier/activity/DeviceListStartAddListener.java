/*
 * Dialog button callback that starts ActivityAddDevice from the device list through an explicit
 * intent.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;

import com.velberia.airpurifier.view.DialogButtonCallback;

final class DeviceListStartAddListener implements DialogButtonCallback {
    final ActivityDeviceList deviceList;

    DeviceListStartAddListener(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final void onButtonClick() {
        this.deviceList.startActivity(new Intent(this.deviceList, ActivityAddDevice.class));
    }
}
