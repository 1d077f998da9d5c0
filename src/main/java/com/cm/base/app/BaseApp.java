/*
 * Keeps the Application passed to init in a static field and reads package facts through it: the
 * version name, the version code and the device's ANDROID_ID. When the package manager cannot find
 * the app's own package, the version lookups return an empty string instead of throwing.
 */
package com.cm.base.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.xxx.framework.BaseApplication;

/**
 * Holds the application for library code (crash handler, toasts) and answers questions about the
 * installed package. init must run first, in Application.onCreate.
 */
public final class BaseApp {
    /**
     * Null until init, so any method that reads it throws NullPointerException before then.
     */
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getInstance() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getCodeId() {
        PackageInfo info = getPackageInfo();
        // versionCode as decimal text: 12 becomes "12".
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static String getUuid() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getProcessName() {
        return BaseApplication.processName;
    }

    /**
     * Uses the context passed in, so it also works before init; flags 0 only checks that the
     * package exists.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
