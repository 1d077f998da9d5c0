package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * Only reports a delete-device stat, with first argument 0. The second argument is 2 for a
 * secondary device and 1 otherwise.
 */
final class MfreshModeCallback implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh mode callback.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshModeCallback(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void onAction() {
        StatsReporter.reportDeleteDevice(0, activity.device.isSecondary ? 2 : 1);
    }

}
