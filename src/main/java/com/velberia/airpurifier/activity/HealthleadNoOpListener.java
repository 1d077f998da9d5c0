package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * An ActionCallback whose action does nothing. It can be passed where a callback is required but
 * no reaction is wanted.
 */
final class HealthleadNoOpListener implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead no op listener.
     *
     * @param healthleadActivity
     *            the healthlead activity
     */
    HealthleadNoOpListener(ActivityDeviceDetail_Healthlead healthleadActivity) {
        activity = healthleadActivity;
    }

    @Override
    public final void onAction() {
        // do nothing here
    }

}
