package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

/**
 * A TimerTask that makes the given view clickable again. Because it is a TimerTask, run() is
 * called on the Timer's thread, not on the main thread, and hands the change to the main thread.
 */
final class HealthleadClickableResetTask extends TimerTask {

    /** The view. */
    final ImageView view;

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead clickable reset task.
     *
     * @param healthleadActivity
     *            the healthlead activity
     * @param animView
     *            the anim view
     */
    HealthleadClickableResetTask(ActivityDeviceDetail_Healthlead healthleadActivity, ImageView animView) {
        activity = healthleadActivity;
        view = animView;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(() -> view.setClickable(true));
    }

}
