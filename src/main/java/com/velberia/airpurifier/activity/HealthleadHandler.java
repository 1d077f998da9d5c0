package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches messages by msg.what. Any value other than 1 or 2 is ignored.
 */
final class HealthleadHandler extends Handler {

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead handler.
     *
     * @param healthleadActivity
     *            the healthlead activity
     */
    HealthleadHandler(ActivityDeviceDetail_Healthlead healthleadActivity) {
        activity = healthleadActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // currentRipple may be null here, so it is only stopped when it is set. A refresh
                // follows in both cases.
                if (activity.currentRipple != null) {
                    activity.currentRipple.stopRipple();
                }
                activity.refreshDevice();
                break;
            case 2:
                // Draws the reported speed mode first and then refreshes.
                ActivityDeviceDetail_Healthlead.refreshSpeedModeButtons(activity);
                ActivityDeviceDetail_Healthlead.clearPendingMode(activity);
                activity.refreshDevice();
                break;
        }
    }

}
