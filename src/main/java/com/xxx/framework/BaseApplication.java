/*
 * Tracks the app's activities through weak references and closes them all when the app is judged
 * to have exited, while also forwarding signals to registered receivers. Only a process whose name
 * equals the package name, or whose name could not be found, registers itself as a receiver,
 * registers the local broadcast receiver and starts the exit timer. Activities report their
 * creation, destruction and foreground changes through the add and remove methods. When the last
 * foreground activity leaves, a delayed message calls exitApp after five minutes unless an
 * activity comes back first. mIsExit records that exitApp has run; the next running activity
 * clears it and triggers onForeground.
 */
package com.xxx.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.signal.SignalSource;
import com.xxx.framework.broadcastreceiver.SignalBroadcastReceiver;
import com.xxx.framework.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseApplication extends Application implements SignalSource,
        SignalReceiver {
    private SignalBroadcastReceiver mBroadcastReceive;
    private Handler mExitHandler;
    protected boolean mIsExit;
    /**
     * Entries are ActivityRef wrappers, so the lists never keep an activity alive, and contains
     * and remove rely on ActivityRef equality.
     */
    protected List<WeakReference<Activity>> runningActivityList = new ArrayList<WeakReference<Activity>>();
    protected List<WeakReference<Activity>> foregroundActivityList = new ArrayList<WeakReference<Activity>>();
    private String TAG = BaseApplication.class.getSimpleName();
    public static String processName;
    /**
     * Copy-on-write lets dispatchEvent keep iterating while receivers add or remove themselves
     * during a signal.
     */
    private List<SignalReceiver> mReceiverList = new CopyOnWriteArrayList<SignalReceiver>();

    @Override
    public void onCreate() {
        super.onCreate();
        mIsExit = false;

        // The static name is looked up once per process and reused after that.
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessName(this);
        }
        CmLogger.debug(TAG, "-------------------------------- " + processName);
        // A null name, for example when the process list could not be read, is treated as the main
        // process.
        if (processName != null && !processName.equals(getPackageName())) {
            return;
        }

        AppStatus.application = this;
        this.addListener(this);
        mBroadcastReceive = new SignalBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter(
                "com.example.INTENT_FILTER");
        LocalBroadcastManager.getInstance(BaseApplication.this).registerReceiver(
                mBroadcastReceive, filter);
        mExitHandler = new ExitHandler(this);
        // Starts the exit timer: 5 * 60 * 1000 = 300000 ms, cancelled as soon as an activity
        // reaches the foreground.
        mExitHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
    }

    /**
     * Matches this process's pid against the running processes; returns null for a null context,
     * when no pid matches, or when the query throws SecurityException.
     */
    private static String getProcessName(Context cxt) {
        String processName = null;
        if (cxt != null) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
            try {
                for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
                    if (procInfo.pid == pid) {
                        processName = procInfo.processName;
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the self-registration and the broadcast registration made in onCreate.
        this.removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceive);
    }

    /**
     * Hook run when an activity starts after an exit; empty by default.
     */
    public void onForeground() {
    }

    /**
     * Hook run by exitApp before the activities are finished; empty by default.
     */
    public void onExit() {
    }

    @Override
    public final List<SignalReceiver> getSignals() {
        return mReceiverList;
    }

    public final void addListener(SignalReceiver receiver) {
        this.mReceiverList.add(receiver);
    }

    public final void removeListener(SignalReceiver receiver) {
        this.mReceiverList.remove(receiver);
    }

    public final void addRunningActivity(Activity activity) {
        WeakReference<Activity> ref = new ActivityRef(this, activity);
        this.runningActivityList.add(ref);
        // An activity appearing after exitApp means the app is reopening: the flag is reset, any
        // pending exit message is dropped, and onForeground runs.
        if (mIsExit) {
            mIsExit = false;
            mExitHandler.removeMessages(0);
            onForeground();
        }
    }

    public final void dispatchEvent(Signal event) {
        // Delivers the signal synchronously to every receiver in registration order, including
        // this application itself.
        for (SignalReceiver receiver : mReceiverList) {
            receiver.onSignal(event);
        }
    }


    public final void removeRunningActivity(Activity activity) {
        WeakReference<Activity> ref = new ActivityRef(this, activity);
        this.runningActivityList.remove(ref);
        CmLogger.debug(TAG, "--------------------------------"
                + "runningActivityList size: " + runningActivityList.size());
        // Once the running list is empty, the app exits at once instead of waiting for the timer.
        if (runningActivityList.size() == 0) {
            this.exitApp();
        }
    }

    public final void addForegroundActivity(Activity activity) {
        WeakReference<Activity> ref = new ActivityRef(this, activity);
        // Repeated reports of the same activity are ignored, so each foreground activity appears
        // once.
        if (!foregroundActivityList.contains(ref)) {
            foregroundActivityList.add(ref);
        }
        CmLogger.debug(TAG, "--------------------------------"
                + "addForegroundActivityList size: "
                + foregroundActivityList.size());
        // Any activity coming to the foreground cancels a pending exit.
        mExitHandler.removeMessages(0);
    }

    public final void removeForegroundActivity(Activity activity) {
        WeakReference<Activity> ref = new ActivityRef(this, activity);
        foregroundActivityList.remove(ref);
        CmLogger.debug(TAG, "checkForegroundSize "
                + foregroundActivityList.size() + " mIsExit " + mIsExit);
        // With one entry before removal, the list drops to 0 and, if the app has not already
        // exited, exitApp runs 300000 ms later unless an activity returns.
        if (foregroundActivityList.size() == 0 && mIsExit == false) {
            // start timer
            CmLogger.warn(TAG, "prepare exit");
            mExitHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
        }
    }

    public final void exitApp() {
        // The mIsExit guard makes calls from the timer and from removeRunningActivity act only
        // once until an activity restarts the app.
        if (!mIsExit) {
            // Logs a freshly created exception so the log shows the call stack that led to the
            // exit.
            CmLogger.warnWithThrowable(TAG, "--------------------------------"
                    + " exitApp ", new RuntimeException().fillInStackTrace());
            onExit();
            // 清除ExitHandler
            mExitHandler.removeCallbacksAndMessages(null);

            // 关闭runningActivityList中所有Activity
            for (int i = (runningActivityList.size() - 1); i >= 0; i--) {
                // The loop walks from the end so the newest activities finish first; references
                // whose activity was already collected are skipped.
                Activity act = runningActivityList.get(i).get();
                if (act == null) {
                    continue;
                }
                // Activities that are already finishing are left alone so finish is not requested
                // twice.
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
            // After clearing, later removeRunningActivity calls see size 0 and call exitApp, which
            // the set flag turns into a no-op.
            runningActivityList.clear();
            mIsExit = true;
        }
    }

    @Override
    public void onSignal(Signal signal) {
        // Only code 999 is handled, by logging the signal's name; every other code is ignored.
        switch (signal.code) {
            case 999:
                Logger2.info(getClass(), signal.name);
                break;
        }
    }

}
