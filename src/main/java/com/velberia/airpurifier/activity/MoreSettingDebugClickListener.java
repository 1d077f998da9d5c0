/*
 * Counts taps on the more-settings screen and opens ActivityDebug on the fifth tap, passing the
 * stored account value and the device text. The first tap schedules a MoreSettingResetTask that
 * zeroes the shared count after 2000 ms.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;

import java.util.Timer;

final class MoreSettingDebugClickListener implements View.OnClickListener {
    final ActivityMoreSetting settings;
    Timer timer;

    MoreSettingDebugClickListener(ActivityMoreSetting settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // Only the first tap of a run starts the timer, so all five taps must fall within 2000 ms
        // of it. For example, taps at 0, 400, 800, 1200 and 1600 ms open the screen.
        if (this.settings.pendingState == 0) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            this.timer.schedule(new MoreSettingResetTask(this), 2000);
        }
        this.settings.pendingState = this.settings.pendingState + 1;
        if (this.settings.pendingState >= 5) {
            this.settings.pendingState = 0;
            this.timer.cancel();
            Intent intent = new Intent(this.settings, ActivityDebug.class);
            intent.putExtra("UID", com.galbemex.device.core.SettingsStore.getInstance().getString("accountPassport", "unknow"));
            intent.putExtra("Device", this.settings.device.toString());
            this.settings.startActivity(intent);
        }
    }
}
