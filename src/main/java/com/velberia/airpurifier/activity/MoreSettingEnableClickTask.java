package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

/**
 * Timer task that makes the view clickable again; it runs on the timer thread and hands the
 * change to the UI thread.
 */
final class MoreSettingEnableClickTask extends TimerTask {
    final ActivityMoreSetting settings;
    final ImageView view;

    MoreSettingEnableClickTask(ActivityMoreSetting settings, ImageView view) {
        this.settings = settings;
        this.view = view;
    }

    @Override
    public final void run() {
        this.settings.runOnUiThread(() -> view.setClickable(true));
    }
}
