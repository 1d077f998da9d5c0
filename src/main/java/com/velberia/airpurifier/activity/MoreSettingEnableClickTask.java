package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

/**
 * Timer task that makes the view clickable again; it runs on the timer thread.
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
        this.view.setClickable(true);
    }
}
