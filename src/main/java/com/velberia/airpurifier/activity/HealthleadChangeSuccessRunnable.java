/*
 * Shows the result of a successful change on the Healthlead detail screen: it hides the progress
 * bar, sets the change-success text and then schedules the prompt to be hidden.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

import com.galbemex.universal.R;

final class HealthleadChangeSuccessRunnable implements Runnable {

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead change success runnable.
     *
     * @param healthleadActivity
     *            the healthlead activity
     */
    HealthleadChangeSuccessRunnable(ActivityDeviceDetail_Healthlead healthleadActivity) {
        activity = healthleadActivity;
    }

    @Override
    public final void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.stateText.setText(R.string.colatorium_change_success);
        // HealthleadHideHintRunnable reaches the activity through this runnable's activity field
        // and hides the prompt layout one second later.
        activity.promptLayout.postDelayed(new HealthleadHideHintRunnable(this), 1000);
    }

}
