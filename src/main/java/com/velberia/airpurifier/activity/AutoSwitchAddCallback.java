/*
 * Sets the auto-switch activity title to the add text when the add fragment fires its action,
 * reaching the activity through the click listener that created this callback.
 */
package com.velberia.airpurifier.activity;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class AutoSwitchAddCallback implements ActionCallback {
    final AutoSwitchAddClickListener listener;

    AutoSwitchAddCallback(AutoSwitchAddClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAction() {
        this.listener.activity.titleText.setText(R.string.txt_title_add_device_auto_switch);
    }
}
