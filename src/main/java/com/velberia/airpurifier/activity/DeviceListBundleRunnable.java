/*
 * Defers handing a captured result bundle to ActivityDeviceList.handleVersionResult until the
 * runnable is run.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

final class DeviceListBundleRunnable implements Runnable {
    final ActivityDeviceList deviceList;
    final Bundle bundle;

    DeviceListBundleRunnable(ActivityDeviceList deviceList, Bundle bundle) {
        this.deviceList = deviceList;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        this.deviceList.handleVersionResult(this.bundle);
    }
}
