// Stand-in for the QR scanning SDK's inactivity timer (com.cmcm.smart.sdk.qrcode): closes the scan screen after 5 idle minutes.
package com.cmcm.smart.sdk.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer implements Runnable {
    static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    void onActivity() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
