package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.ActionCallback;

/**
 * Refreshes the data, then shows the refreshing indicator.
 */
final class MfreshRefreshListener implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh refresh listener.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshRefreshListener(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void onAction() {
        activity.refreshData();
        activity.showRefreshing();
    }

}
