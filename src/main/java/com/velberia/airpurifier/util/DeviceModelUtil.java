/*
 * Reads the MIUI version property and derives every check from it, fetching the property again on
 * each call.
 */
package com.velberia.airpurifier.util;

import android.text.TextUtils;

import com.cm.base.app.SystemProps;

/**
 * ROM checks: MIUI names its UI version ("V5", "V6", ...) in ro.miui.ui.version.name.
 */
public final class DeviceModelUtil {

    private static String getMiuiVersion() {
        // An unset property gives "", which isMiui treats as not MIUI.
        return SystemProps.get("ro.miui.ui.version.name", "");
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getMiuiVersion());
    }

    /**
     * True from MIUI V6 on.
     */
    public static boolean isMiuiV6() {
        String version = getMiuiVersion();
        // The pattern check keeps parseInt from seeing any other text: "V5" gives false, "V10"
        // gives true, and "" or "V6.1" gives false.
        return version.matches("V\\d+") && Integer.parseInt(version.substring(1)) >= 6;
    }

    /**
     * MIUI V6 and later ask for the permission in a dialog, older ones in a framed page.
     */
    public static boolean useDialogGuide() {
        return isMiuiV6();
    }
}
