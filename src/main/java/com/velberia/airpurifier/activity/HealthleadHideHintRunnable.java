package com.velberia.airpurifier.activity;

import android.view.View;

/**
 * Posted by the change-success runnable. It reaches the activity through that parent runnable to
 * hide the prompt layout.
 */
final class HealthleadHideHintRunnable implements Runnable {

    /** The parent. */
    final HealthleadChangeSuccessRunnable parent;

    /**
     * Instantiates a new healthlead hide hint runnable.
     *
     * @param healthleadChangeSuccessRunnable
     *            the healthlead change success runnable
     */
    HealthleadHideHintRunnable(HealthleadChangeSuccessRunnable healthleadChangeSuccessRunnable) {
        parent = healthleadChangeSuccessRunnable;
    }

    @Override
    public final void run() {
        parent.activity.promptLayout.setVisibility(View.GONE);
    }

}
