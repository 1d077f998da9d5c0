package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 stops the ripple if present and then refreshes. Message 2 draws the speed mode and then
 * refreshes.
 */
final class TclHandler extends Handler {

    /** The activity. */
    final ActivityDeviceDetail_TCL activity;

    /**
     * Instantiates a new tcl handler.
     *
     * @param tclActivity
     *            the tcl activity
     */
    TclHandler(ActivityDeviceDetail_TCL tclActivity) {
        activity = tclActivity;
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
                activity.updateSpeedModeView();
                activity.refreshDeviceStatus();
                break;
        }
    }

}
