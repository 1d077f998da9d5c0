package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * Only reports a delete-device stat with first argument 0. No request is sent.
 */
final class TclModeCallback implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_TCL activity;

    /**
     * Instantiates a new tcl mode callback.
     *
     * @param tclActivity
     *            the tcl activity
     */
    TclModeCallback(ActivityDeviceDetail_TCL tclActivity) {
        activity = tclActivity;
    }

    @Override
    public final void onAction() {
        StatsReporter.reportDeleteDevice(0, activity.device.isSecondary ? 2 : 1);
    }

}
