/*
 * Base screen that only runs when the static launchAllowed flag is set, and otherwise registers
 * itself with the application's running and foreground activity lists as its lifecycle moves. With
 * the flag false, onCreate starts the launch intent of a fixed package and finishes, skipping
 * registration, although onDestroy still calls removeRunningActivity. Pausing dismisses any
 * progress dialog and drops foreground status. Signals arrive through SignalActivity, and code
 * 1003 shows the toast_net_falue string as a long toast.
 */
package com.xxx.framework.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.cm.base.log.CmLogger;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.widget.ToastHelper;

public abstract class BaseActivity extends SignalActivity {

    /**
     * Always BaseActivity's simple name, so logs from every subclass share this tag and append
     * getClass().getName() to tell them apart.
     */
    private String tag = BaseActivity.class.getSimpleName();
    protected ProgressDialog progressDialog = null;
    protected Handler handler = new Handler();

    /**
     * Process-wide gate shared by all subclasses; it starts false, so other code must set it true
     * before any subclass gets past onCreate.
     */
    public static boolean launchAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!launchAllowed){
            // getLaunchIntentForPackage returns null when the package has no launcher entry, so
            // the start is skipped but the activity still finishes.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.galbemex.universal");
            if (intent != null) {
                startActivity(intent);
            }
            // Close the activity.
            finish();
        }else{
            ((BaseApplication) getApplication()).addRunningActivity(this);
            CmLogger.debug(tag, "onCreate " + getClass().getName());
        }
    }

    @Override
    protected void onDestroy() {
        CmLogger.debug(tag, "onDestroy " + getClass().getName());
        ((BaseApplication) getApplication()).removeRunningActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CmLogger.debug(tag, "onStart " + getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((BaseApplication) getApplication()).addForegroundActivity(this);
        CmLogger.debug(tag, "onResume " + getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps a dialog from outliving the visible screen.
        dismissProgress();
        ((BaseApplication) getApplication()).removeForegroundActivity(this);
        CmLogger.debug(tag, "onPause " + getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        CmLogger.debug(tag, "onStop " + getClass().getName());
    }

    public final void dismissProgress() {
        // Skipped while finishing; a null field means no dialog was ever assigned.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSignal(final Signal s) {
        // The super call keeps SignalActivity's handling; code 1003 is what
        // TaskSignals.errorSignal builds and HttpTask.onError sends.
        super.onSignal(s);
        // 1003: a task failed with an exception
        if (s.code == 1003) {
            ToastHelper.INSTANCE.makeText(this, getString(R.string.toast_net_falue), Toast.LENGTH_LONG).show();
        }
    }
}
