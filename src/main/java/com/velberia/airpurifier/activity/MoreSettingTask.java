/*
 * Timer task that, when run on the timer thread, sends a Signal with code 1 and no payload through
 * SignalSender using the application context.
 */
package com.velberia.airpurifier.activity;

import com.xxx.framework.AppStatus;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

import java.util.TimerTask;

final class MoreSettingTask extends TimerTask {
    final ActivityMoreSetting settings;

    MoreSettingTask(ActivityMoreSetting settings) {
        this.settings = settings;
    }

    @Override
    public final void run() {
        SignalSender.send(AppStatus.application, new Signal(1, "", null));
    }
}
