package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 stops the ripple if present and then requests status. Message 2 fetches data and then
 * requests status.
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
                    activity.activeRipple.stop();
                }
                activity.requestDeviceStatus();
                break;
            case 2:
                activity.fetchData();
                activity.requestDeviceStatus();
                break;
        }
    }

}
