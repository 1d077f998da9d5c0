package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * An ActionCallback that resets the filter and then shows the resetting indicator.
 */
final class HealthleadRefreshListener implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead refresh listener.
     *
     * @param healthleadActivity
     *            the healthlead activity
     */
    HealthleadRefreshListener(ActivityDeviceDetail_Healthlead healthleadActivity) {
        activity = healthleadActivity;
    }

    @Override
    public final void onAction() {
        // The reset is requested before the indicator is shown. Both calls go to the same
        // activity, in this order.
        ActivityDeviceDetail_Healthlead.confirmResetFilter(activity);
        ActivityDeviceDetail_Healthlead.showResetting(activity);
    }

}
