package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handles message 1 by stopping the ripple if one exists and then refreshing. Message 2 draws the
 * reported speed mode, clears the pending one and then refreshes. Other values are ignored.
 */
final class MfreshHandler extends Handler {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh handler.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshHandler(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (activity.activeRipple != null) {
                    activity.activeRipple.stopRipple();
                }
                activity.refreshDeviceStatus();
                break;
            case 2:
                activity.updateSpeedModeViews();
                activity.pendingSpeedMode = -1;
                activity.refreshDeviceStatus();
                break;
        }
    }

}
