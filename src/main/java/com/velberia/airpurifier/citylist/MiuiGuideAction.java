/*
 * Click action for the MIUI guide. It marks the special-settings guide as shown, opens the
 * auto-start settings, and 500 ms later opens the matching guide page.
 */
package com.velberia.airpurifier.citylist;

import android.content.Context;
import android.view.View;

import com.velberia.airpurifier.prefs.AppInfoConfig;
import com.velberia.airpurifier.util.PermissionHelper;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * MIUI Guide Action
 */

public final class MiuiGuideAction implements ActionCallback {
    final Context context;
    final View view;

    public MiuiGuideAction(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onAction() {
        AppInfoConfig.getInstance(context).setSpecialSettingsShown();
        // The returned result code is passed to MiuiGuideLaunchRunnable, which uses it to choose
        // the guide page.
        int code = PermissionHelper.openAutoStartSettings(context);
        // The delay lets the settings screen open first. The post runs on the view's handler, so
        // the view must still be attached.
        view.postDelayed(new MiuiGuideLaunchRunnable(this, code), 500);
        // 上报
        StatsReporter.reportAutoStart(2);
    }
}
