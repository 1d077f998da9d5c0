/*
 * Single shared wrapper over the private "appinfo_config" preferences, which stores the current
 * version code and whether the special system settings guide has been shown.
 */
package com.velberia.airpurifier.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * APP 版本信息配置
 */

public final class AppInfoConfig {
    private static final String PREFERENCE_NAME = "appinfo_config";

    private static final String KEY_THIS_VERSION_CODE = "this_version_code";
    private static final String KEY_SHOW_SPECIAL_SYSTEM_SETTINGS = "show_special_system_settings";

    private static AppInfoConfig instance;

    public final SharedPreferences prefs;

    /**
     * Uses the application context, so the preferences do not keep a caller's activity alive.
     */
    private AppInfoConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 得到AppInfoConfig
     *
     * @param context context
     * @return AppInfoConfig
     */
    public static synchronized AppInfoConfig getInstance(Context context) {
        // The context matters only on the first call; later calls return the existing instance.
        if (instance == null) {
            instance = new AppInfoConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * commit writes synchronously, unlike setSpecialSettingsShown, which uses apply.
     */
    public void saveVersionCode(int versionCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_THIS_VERSION_CODE, versionCode);
        editor.commit();
    }

    public void setSpecialSettingsShown() {
        prefs.edit().putBoolean(KEY_SHOW_SPECIAL_SYSTEM_SETTINGS, true).apply();
    }
}
