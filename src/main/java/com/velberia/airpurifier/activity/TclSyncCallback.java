/*
 * Deletes the current TCL device when fired. It builds a DeleteDeviceRequest from the stored user
 * id and session token and the device's id and product id, passes it to AirPurifierService to run,
 * and then reports the delete statistic.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.DeleteDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class TclSyncCallback implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_TCL activity;

    /**
     * Instantiates a new tcl sync callback.
     *
     * @param tclActivity
     *            the tcl activity
     */
    TclSyncCallback(ActivityDeviceDetail_TCL tclActivity) {
        activity = tclActivity;
    }

    @Override
    public final void onAction() {
        // The numeric product id is turned into a string with String.valueOf, because the request
        // takes it in that form.
        DeleteDeviceRequest deleteRequest = new DeleteDeviceRequest(activity, UserSettingsHolder.DEFAULT
                .getUserId(), UserSettingsHolder.DEFAULT.getSessionToken(), activity.device.getDeviceId(),
                String.valueOf(activity.device.getProductId()));
        AirPurifierService.runTask(deleteRequest);
        // This is reported after runTask returns, regardless of the request's outcome; the second
        // argument is 2 for a secondary device and 1 otherwise.
        StatsReporter.reportDeleteDevice(1, activity.device.isSecondary ? 2 : 1);
    }

}
