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
                // scrollTo may be null here, so stop() is only called when it is set. A status
                // request follows in both cases.
                if (activity.scrollTo != null) {
                    activity.scrollTo.stop();
                }
                activity.requestDeviceStatus();
                break;
            case 2:
                // Fetches data first and then requests device status.
                activity.fetchData();
                activity.requestDeviceStatus();
                break;
        }
    }

}
