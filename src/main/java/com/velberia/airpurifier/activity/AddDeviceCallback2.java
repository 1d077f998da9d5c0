/*
 * Relays add-device scan outcomes from a ProgressListener into ActivityAddDevice. Each outcome
 * records a step3 code (2 for success, 1 for cancel, 3 for failure), stores the bundle's
 * "timeOffset" as scanTime, and then moves the activity to its next page. Cancel and failure both
 * cancel the connect fragment's scan and stop all three link modes before switching pages, so no
 * link keeps running behind the new page.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.ProgressListener;

final class AddDeviceCallback2 implements ProgressListener {
    final ActivityAddDevice activity;

    AddDeviceCallback2(ActivityAddDevice dev) {
        this.activity = dev;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        this.activity.reportOperation(2);
        this.activity.step3 = 2;
        this.activity.scanTime = (int)bundle.getLong("timeOffset", 0L);
        this.activity.deviceId = bundle.getString("mac");
        // Throws NumberFormatException if "pid" is missing or not numeric, and that happens before
        // the password page is shown.
        this.activity.pid = Integer.parseInt(bundle.getString("pid"));
        this.activity.showPasswordSetFragment(bundle);
    }

    @Override
    public final void onCancel(Bundle bundle) {
        this.activity.reportOperation(3);
        this.activity.step3 = 1;
        this.activity.scanTime = (int)bundle.getLong("timeOffset", 0L);
        if(this.activity.connectFragment != null) {
            this.activity.connectFragment.cancelScan();
        }

        this.activity.stopAbleLink();
        this.activity.stopAbleMxLink();
        this.activity.stopTclLink();
        this.activity.startConnectFragment();
    }

    @Override
    public final void onFailure(Bundle bundle) {
        this.activity.step3 = 3;
        // Failure is the only callback here that accepts a null bundle; with null it falls back to
        // scanTime 0 and reason -1.
        this.activity.scanTime = bundle != null ? (int)bundle.getLong("timeOffset", 0L) : 0;
        if(this.activity.connectFragment != null) {
            this.activity.connectFragment.cancelScan();
        }

        this.activity.stopAbleLink();
        this.activity.stopAbleMxLink();
        this.activity.stopTclLink();
        int reason = -1;
        if(bundle != null) {
            reason = bundle.getInt("reason");
        }

        this.activity.showRetryFragment(reason);
    }

    @Override
    public final void onProgress(int step) {
        // Step 1 also switches the activity to page 8; any step outside 1 to 4 is ignored.
        switch(step) {
            case 1:
                this.activity.setCurrentPage(8);
                this.activity.reportOperation(1);
                break;
            case 2:
                this.activity.reportOperation(15);
                break;
            case 3:
                this.activity.reportOperation(16);
                break;
            case 4:
                this.activity.reportOperation(17);
        }

    }
}
