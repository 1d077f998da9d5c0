/*
 * Supplies the crash reporting library with fixed settings for this app: a constant app id, the
 * current version name, where logs are written, the preferences it keeps its state in, and the
 * upload endpoints for ANR and dump reports. Extra info and session id are always empty strings.
 */
package com.velberia.airpurifier.citylist;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.base.app.BaseApp;
import com.cm.base.crash.CrashReportConfig;
import com.velberia.airpurifier.util.ContextUtils;

/**
 * 崩溃上报配置
 *
 */
public final class AppCrashConfig implements CrashReportConfig {

    private Context context;

    private SharedPreferences prefs = null;

    @Override
    public final String getAppId() {
        return "7";
    }

    @Override
    public final String getAppVersion() {
        return BaseApp.getVersionName();
    }

    public AppCrashConfig(Context context) {
        this.context = context;
    }

    @Override
    public final String getLogDirectory() {
        // Prefers the external files path of the context passed in; when that is null, the
        // internal files directory of the application instance is used instead.
        String dir = ContextUtils.getExternalFilesPath(context);
        if (dir == null) {
            // 如果外部存储目录为空，则放内部存储目录
            dir = BaseApp.getInstance().getFilesDir().getAbsolutePath();
        }
        return dir;
    }

    @Override
    public final SharedPreferences getCrashPrefs() {
        if (prefs == null) {
            // Created on first use and then reused; MODE_MULTI_PROCESS makes the platform reload
            // the file, since another process of the app may have changed it.
            prefs = BaseApp.getInstance().getSharedPreferences("com.cm.base.crash", Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    @Override
    public final String getExtraInfo() {
        return "";
    }

    @Override
    public final String getSessionId() {
        return "";
    }

    @Override
    public final String getAnrUrl() {
        return "http://crashreport.example/common_dump.php?app_name=galbemex&lang=cn&type=anr";
    }

    @Override
    public final String getDumpUrl() {
        return "http://crashreport.example/common_dump.php?app_name=galbemex&lang=cn&type=dump";
    }
}
