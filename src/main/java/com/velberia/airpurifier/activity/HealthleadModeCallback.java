/*
 * Marks the start of a device delete on the Healthlead screen: when fired it only reports a delete
 * statistic, sends no request and changes no state.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class HealthleadModeCallback implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead mode callback.
     *
     * @param healthleadActivity
     *            the healthlead activity
     */
    HealthleadModeCallback(ActivityDeviceDetail_Healthlead healthleadActivity) {
        activity = healthleadActivity;
    }

    @Override
    public final void onAction() {
        // The second argument is 2 for a secondary device and 1 otherwise; the first is 0 here,
        // while the sync callbacks that send the delete request pass 1.
        StatsReporter.reportDeleteDevice(0, activity.device.isSecondary ? 2 : 1);
    }

}
