package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.velberia.airpurifier.activity.adddevice.FragmentListener;

/**
 * Callbacks for the Wi-Fi step. On success it reports and opens the system Wi-Fi settings. On
 * failure it either finishes the activity or shows the device reset step.
 */
final class AddDeviceWifiCallback implements FragmentListener {

    /** The activity. */
    final ActivityAddDevice activity;

    /**
     * Instantiates a new adds the device wifi callback.
     *
     * @param addDeviceActivity
     *            the adds the device activity
     */
    AddDeviceWifiCallback(ActivityAddDevice addDeviceActivity) {
        activity = addDeviceActivity;
    }

    @Override
    public final void onSuccess(Bundle params) {
        // Operation 2 is reported before the progress is hidden and the settings screen is opened.
        activity.reportOperation(2);
        activity.dismissProgress();
        // goto wifi settings directly
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        activity.startActivity(intent);
    }

    @Override
    public final void onFailure(Bundle params) {
        activity.dismissProgress();
        // If Wi-Fi is connecting when the failure arrives, the whole activity finishes instead of
        // showing the reset step.
        if (activity.wifiConnecting) {
            activity.finish();
        } else {
            activity.showScanFragment();
        }
    }

    @Override
    public final void onCancel(Bundle params) {
        // do nothing
    }

}
