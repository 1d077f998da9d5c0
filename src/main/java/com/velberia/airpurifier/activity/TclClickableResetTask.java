package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

/**
 * A TimerTask that restores clickability on the view. run() is called off the main thread and
 * hands the change to it.
 */
final class TclClickableResetTask extends TimerTask {

    /** The view. */
    final ImageView view;

    /** The activity. */
    final ActivityDeviceDetail_TCL activity;

    /**
     * Instantiates a new tcl clickable reset task.
     *
     * @param tclActivity
     *            the tcl activity
     * @param animView
     *            the anim view
     */
    TclClickableResetTask(ActivityDeviceDetail_TCL tclActivity, ImageView animView) {
        activity = tclActivity;
        view = animView;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(() -> view.setClickable(true));
    }

}
