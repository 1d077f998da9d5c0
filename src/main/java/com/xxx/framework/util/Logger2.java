/*
 * Static logging facade over android.util.Log with the fixed "com.g2" tag and the caller's class
 * name as message prefix. info and debug are gated by the build's DEBUG flag, info also by
 * verbose, while error and warn always log.
 */
package com.xxx.framework.util;

import android.util.Log;

import com.cm.config.BuildFlags;

public final class Logger2 {

    /**
     * Read once when the class loads; the Boolean fields are unboxed at each check.
     */
    private static Boolean debugEnabled = BuildFlags.DEBUG;

    private static Boolean verbose = false;

    private static Boolean forceLog = false;

    public static void info(Class klass, String msg) {
        if (debugEnabled || verbose) {
            Log.i("com.g2", klass.getName() + " >> " + msg);
        }
    }

    public static void verbose(Class klass, String msg) {
        // Verbose messages go out at info level through the same gate.
        info(klass, msg);
    }

    public static void error(Class klass, String msg) {
        Log.e("com.g2", klass.getName() + " >> " + msg);
    }

    public static void errorWithCause(Class klass, String msg, Throwable t) {
        Log.e("com.g2", klass.getName() + " >> " + msg, t);
    }

    public static void debug(Class klass, String msg) {
        if (debugEnabled) {
            Log.d("com.g2", klass.getName() + " >> " + msg);
        }
    }

    public static void debugWithTag(String domain, String message) {
        if (debugEnabled) {
            // The tag becomes "com.g2." plus the domain, e.g. domain "http" logs under
            // "com.g2.http".
            Log.d("com.g2." + domain, message);
        }
    }

    public static void warn(Class klass, String msg) {
        Log.w("com.g2", klass.getName() + " >> " + msg);
    }

    public static boolean isDebugEnabled() {
        return Logger2.debugEnabled;
    }
}
