/*
 * Runs when the dialog button is confirmed. It queues a delete request for the current device,
 * built from the stored user id, session token, device id and type id as text. It then reports the
 * deletion with 1 for an own device and 2 for a shared one.
 */
package com.velberia.airpurifier.activity;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.DeleteDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.view.DialogButtonCallback;

final class DeviceListAddDeviceListener implements DialogButtonCallback {
    final ActivityDeviceList deviceList;

    DeviceListAddDeviceListener(ActivityDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public final void onButtonClick() {
        // Requires a current device, because its methods are called directly.
        Device device = DeviceManager.getCurrentDevice();
        AirPurifierService.runTask(new DeleteDeviceRequest(this.deviceList,
                UserSettingsHolder.DEFAULT.getUserId(),
                UserSettingsHolder.DEFAULT.getSessionToken(),
                device.getDeviceId(),
                String.valueOf(device.getTypeId())));
        StatsReporter.reportDeleteDevice(1, !device.isShared() ? 1 : 2);
    }
}
