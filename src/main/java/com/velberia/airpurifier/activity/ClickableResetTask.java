package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

/**
 * Makes the view clickable again once the timer fires, undoing a disable that blocks repeated
 * taps.
 */
final class ClickableResetTask extends TimerTask {
    final ActivityDeviceDetail_3M activity;
    final ImageView view;

    ClickableResetTask(ActivityDeviceDetail_3M mAct, ImageView mView) {
        this.activity = mAct;
        this.view = mView;
    }

    @Override
    public final void run() {
        // Runs on the Timer thread, so the change is handed to the UI thread.
        this.activity.runOnUiThread(() -> view.setClickable(true));
    }
}
