/*
 * The app implements this and the crash code reads it. Only getForegroundActivity has a default,
 * so every other getter must be supplied.
 */
package com.cm.base.crash;

import android.content.SharedPreferences;

/**
 * What the app tells the crash handler: its ids, where crash logs go, the preferences crash
 * bookkeeping is kept in, and the report URLs.
 */
public interface CrashReportConfig {
    String getAppId();

    String getAppVersion();

    /** Root directory; crash logs are written under its crash_logs/. */
    String getLogDirectory();

    /**
     * CrashStore.flush commits through this instance.
     */
    SharedPreferences getCrashPrefs();

    String getExtraInfo();

    String getSessionId();

    String getAnrUrl();

    String getDumpUrl();

    /** Name of the activity in front at the crash; "" where the app does not track it. */
    default String getForegroundActivity() {
        return "";
    }
}
