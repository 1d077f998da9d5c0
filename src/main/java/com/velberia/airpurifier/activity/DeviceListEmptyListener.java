/*
 * Dialog button callback for the device list whose click handler has no body, so the press runs
 * nothing here.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.DialogButtonCallback;

final class DeviceListEmptyListener implements DialogButtonCallback {
    final ActivityDeviceList deviceList;

    DeviceListEmptyListener(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final void onButtonClick() {
    }
}
