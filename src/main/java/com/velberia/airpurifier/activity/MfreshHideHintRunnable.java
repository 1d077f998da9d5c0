package com.velberia.airpurifier.activity;

import android.view.View;

/**
 * Hides the prompt layout that was shown by its parent runnable.
 */
final class MfreshHideHintRunnable implements Runnable {

    /** The parent. */
    final MfreshChangeSuccessRunnable parent;

    /**
     * Instantiates a new mfresh hide hint runnable.
     *
     * @param mfreshChangeSuccessRunnable
     *            the mfresh change success runnable
     */
    MfreshHideHintRunnable(MfreshChangeSuccessRunnable mfreshChangeSuccessRunnable) {
        parent = mfreshChangeSuccessRunnable;
    }

    @Override
    public final void run() {
        parent.activity.promptLayout.setVisibility(View.GONE);
    }

}
