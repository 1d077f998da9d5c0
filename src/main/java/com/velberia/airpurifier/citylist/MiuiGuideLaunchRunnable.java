/*
 * Runnable that picks a guide page number from the settings-open result and the device type, then
 * starts MIUIGuideActivity with it.
 */
package com.velberia.airpurifier.citylist;

import com.velberia.airpurifier.activity.MIUIGuideActivity;
import com.velberia.airpurifier.util.DeviceModelUtil;
import com.velberia.airpurifier.util.PermissionHelper;

/**
 * MiuiGuideLaunchRunnable
 * <p>
 * 引导页跳转Runnable
 */

final class MiuiGuideLaunchRunnable implements Runnable {
    final MiuiGuideAction owner;
    final int type;

    /**
     * constructor
     *
     * @param miuiguideaction miui引导Guide Action
     * @param type            跳转类型
     */
    MiuiGuideLaunchRunnable(MiuiGuideAction miuiguideaction, int type) {
        owner = miuiguideaction;
        this.type = type;
    }

    /**
     * Mapping: RESULT_APP_DETAILS gives 5 on any device. On MIUI, RESULT_AUTOSTART_PAGE gives 4
     * and any other code gives 3. On any other device, codes other than RESULT_APP_DETAILS give 2.
     */
    public void run() {
        int guide;
        if (type == PermissionHelper.RESULT_APP_DETAILS) {
            guide = 5;
        } else if (DeviceModelUtil.isMiui()) {
            if (type == PermissionHelper.RESULT_AUTOSTART_PAGE) {
                guide = 4;
            } else {
                guide = 3;
            }
        } else {
            guide = 2;
        }
        MIUIGuideActivity.start(owner.context, guide);
    }
}
