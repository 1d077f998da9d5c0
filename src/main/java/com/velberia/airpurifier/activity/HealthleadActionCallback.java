/*
 * Action for ActivityDeviceDetail_Healthlead that queues a device deletion on AirPurifierService
 * and then reports it.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.DeleteDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class HealthleadActionCallback implements ActionCallback {

    final ActivityDeviceDetail_Healthlead activity;

    HealthleadActionCallback(ActivityDeviceDetail_Healthlead activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        // The request carries the stored user id and session token, the device's did, and its
        // product id as a string. The report passes 1, then 2 for a 3M device and 1 otherwise.
        AirPurifierService.runTask(new DeleteDeviceRequest(activity, UserSettingsHolder.DEFAULT.getUserId(), UserSettingsHolder.DEFAULT.getSessionToken(), activity.device.getDid(),
                String.valueOf(activity.device.getProductId())));

        StatsReporter.reportDeleteDevice(1, activity.device.is3M ? 2 : 1);
    }
}
