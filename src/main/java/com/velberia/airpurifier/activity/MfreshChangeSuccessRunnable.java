package com.velberia.airpurifier.activity;

import android.view.View;

import com.galbemex.universal.R;

/**
 * Hides the progress bar, shows the change-success text, and schedules the prompt to hide after
 * 1000 ms.
 */
final class MfreshChangeSuccessRunnable implements Runnable {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh change success runnable.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshChangeSuccessRunnable(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.stateText.setText(R.string.colatorium_change_success);
        activity.promptLayout.postDelayed(new MfreshHideHintRunnable(this), 1000);
    }

}
