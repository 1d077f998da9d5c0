/*
 * Sends the user to a system screen where the app's auto-start or permission settings can be
 * changed. It tries vendor-specific activities first and falls back to more generic ones.
 * openAutoStartSettings picks the target from the SDK level and DeviceModelUtil.isMiui(), launches
 * it, and returns one of the RESULT_ codes to say which kind of screen was started.
 * getApplicationInfo supplies the app's uid for one of those intents.
 */
package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public final class PermissionHelper {

    /**
     * Return codes of openAutoStartSettings, telling the caller which kind of screen was launched.
     */
    public static int RESULT_UNSUPPORTED = -1;
    public static int RESULT_PERMISSION_EDITOR = 0;
    public static int RESULT_AUTOSTART_PAGE = 1;
    public static int RESULT_APP_DETAILS = 2;

    /**
     * Returns null for an empty package name, or when the lookup throws (for example, when the
     * package is not installed). Every exception here is swallowed.
     */
    private static ApplicationInfo getApplicationInfo(Context context, String pkgName) {
        ApplicationInfo ai = null;
        if (!TextUtils.isEmpty(pkgName)) {
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (pi != null) {
                    ai = pi.applicationInfo;
                }
            } catch (Exception e) {
            }
        }
        return ai;
    }

    /**
     * Opens the auto-start or permission settings page and returns which kind of page was opened.
     */
    public static int openAutoStartSettings(final Context context) {
        // Stays RESULT_UNSUPPORTED, and nothing is launched, when the SDK level is below 9.
        int result = RESULT_UNSUPPORTED;
        int sdkVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent();
        if (sdkVersion >= 9) {
            if (DeviceModelUtil.isMiui()) {
                // The result is set before the launch and is overwritten in the catch if the
                // auto-start activity cannot be started.
                result = RESULT_AUTOSTART_PAGE;
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    // The same Intent is reused, so setClassName replaces the earlier target and
                    // the new action is added to it.
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainActivity");
                    context.startActivity(intent);
                    result = RESULT_PERMISSION_EDITOR;
                }
            } else {
                result = RESULT_PERMISSION_EDITOR;
                try {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
                    // If package info cannot be read, getApplicationInfo returns null and the .uid
                    // access throws inside this try. That failure leads to the app-details
                    // fallback below, just like a failed launch.
                    int uid = getApplicationInfo(context, context.getPackageName()).uid;
                    intent.putExtra("extra_package_uid", uid);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // The fallback builds a fresh Intent. When the package name is null, nothing
                    // is launched, but the result still becomes RESULT_APP_DETAILS.
                    String packageName = context.getPackageName();
                    if (packageName != null) {
                        String PKG_NAME = "extra_pkgname";
                        int sdkVer = Build.VERSION.SDK_INT;
                        Intent appIntent = new Intent();
                        if (sdkVer >= 9) {
                            if (DeviceModelUtil.isMiui()) {
                                appIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
                                appIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                appIntent.putExtra(PKG_NAME, packageName);
                            } else {
                                // Standard settings action; the "package:" URI selects this app's
                                // details page.
                                appIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                appIntent.setData(Uri.parse("package:" + packageName));
                            }
                        } else {
                            String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
                            String APP_PKG_NAME_22 = "pkg";
                            // SDK 8 uses the extra key "pkg", and lower levels use the longer
                            // settings key.
                            String appPkgName = (sdkVer == 8 ? APP_PKG_NAME_22
                                    : APP_PKG_NAME_21);
                            appIntent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            appIntent.putExtra(appPkgName, packageName);
                        }
                        context.startActivity(appIntent);
                    }

                    result = RESULT_APP_DETAILS;
                }
            }
        }
        return result;
    }
}
