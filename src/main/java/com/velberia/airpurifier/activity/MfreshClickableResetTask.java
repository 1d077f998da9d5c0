package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

/**
 * A TimerTask that makes the view clickable again. run() is called on the Timer's thread and
 * hands the change to the UI thread.
 */
final class MfreshClickableResetTask extends TimerTask {

    /** The view. */
    final ImageView view;

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh clickable reset task.
     *
     * @param mfreshActivity
     *            the mfresh activity
     * @param anim
     *            the anim
     */
    MfreshClickableResetTask(ActivityDeviceDetail_Mfresh mfreshActivity, ImageView anim) {
        activity = mfreshActivity;
        view = anim;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(() -> view.setClickable(true));
    }

}
