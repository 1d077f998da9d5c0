/*
 * Makes the device list's sleep tip view invisible while keeping its layout space, and does
 * nothing if that view is null.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

final class DeviceListHideViewRunnable implements Runnable {
    final ActivityDeviceList deviceList;

    DeviceListHideViewRunnable(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final void run() {
        if (this.deviceList.sleepTipView != null) {
            this.deviceList.sleepTipView.setVisibility(View.INVISIBLE);
        }
    }
}
