/*
 * Timer task that sets the settings screen's tap count back to zero on the timer thread, ending a
 * run of taps.
 */
package com.velberia.airpurifier.activity;

import java.util.TimerTask;

final class MoreSettingResetTask extends TimerTask {
    final MoreSettingDebugClickListener listener;

    MoreSettingResetTask(MoreSettingDebugClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.settings.pendingState = 0;
    }
}
