/*
 * Deletes the current Mfresh device when fired. It builds a DeleteDeviceRequest from the stored
 * user id and session token and the device's id and product id, passes it to AirPurifierService to
 * run, and then reports the delete statistic.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.DeleteDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class MfreshSyncCallback implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh sync callback.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshSyncCallback(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void onAction() {
        // String.valueOf turns the numeric product id into the string the request takes.
        DeleteDeviceRequest deleteRequest = new DeleteDeviceRequest(activity, UserSettingsHolder.DEFAULT
                .getUserId(), UserSettingsHolder.DEFAULT.getSessionToken(), activity.device.getDeviceId(),
                String.valueOf(activity.device.getProductId()));
        AirPurifierService.runTask(deleteRequest);
        // This is reported after runTask returns, without checking the request's result; the
        // second argument is 2 for a secondary device and 1 otherwise.
        StatsReporter.reportDeleteDevice(1, activity.device.isSecondary ? 2 : 1);
    }

}
