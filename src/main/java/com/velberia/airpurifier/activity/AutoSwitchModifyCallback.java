/*
 * Sets the auto-switch activity title to the modify text when the edit fragment fires its action,
 * reaching the activity through the AutoSwitchSetListener that opened it.
 */
package com.velberia.airpurifier.activity;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class AutoSwitchModifyCallback implements ActionCallback {
    final AutoSwitchSetListener listener;

    AutoSwitchModifyCallback(AutoSwitchSetListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAction() {
        this.listener.activity.titleText.setText(R.string.txt_title_modify_device_auto_switch);
    }
}
