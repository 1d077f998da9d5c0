/*
 * Reports whether the registered application's process is in the background by scanning the
 * running processes for one named after the package.
 */
package com.xxx.framework;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppStatus {
    public static BaseApplication application = null;

    public static boolean isInBackground() {
        // If no application has been registered yet, the app counts as being in the background.
        if (application == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am
                .getRunningAppProcesses();
        if (tasks != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
                if (appProcess.processName.equals(application.getPackageName())) {
                    // Only the first process whose name matches decides the result; if none
                    // matches or the process list is null, the result is false.
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
        }
        return false;
    }
}
