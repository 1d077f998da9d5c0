/*
 * Click action that only marks the special system settings guide as shown and reports auto-start
 * action 3.
 */
package com.velberia.airpurifier.citylist;

import android.content.Context;

import com.velberia.airpurifier.prefs.AppInfoConfig;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * 特殊系统设置引导触发
 */

public final class SpecialSettingsGuideAction implements ActionCallback {
    final Context context;

    public SpecialSettingsGuideAction(Context context) {
        this.context = context;
    }

    @Override
    public void onAction() {
        // apply saves asynchronously; the flag is only ever set to true.
        AppInfoConfig.getInstance(context).setSpecialSettingsShown();
        // 上报
        StatsReporter.reportAutoStart(3);
    }
}
