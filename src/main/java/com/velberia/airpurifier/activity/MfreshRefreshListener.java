package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * Resets the filter, then shows the resetting prompt.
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
        activity.resetFilter();
        activity.showResettingPrompt();
    }

}
