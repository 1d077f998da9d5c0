/*
 * Forwards each change notification from the device layer to
 * ActivityDeviceList.onDeviceListChanged and keeps no state of its own.
 */
package com.velberia.airpurifier.activity;

import com.galbemex.device.core.DeviceListListener;

final class DeviceListLoadListener implements DeviceListListener {
    final ActivityDeviceList deviceList;

    DeviceListLoadListener(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final void onChanged() {
        this.deviceList.onDeviceListChanged();
    }
}
