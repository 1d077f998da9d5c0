package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.ActionCallback;

/**
 * An ActionCallback that starts a data refresh and then shows the refreshing indicator.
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
        // The refresh is requested before the indicator is shown. Both calls go to the same
        // activity, in this order.
        activity.refreshData();
        activity.showRefreshing();
    }

}
