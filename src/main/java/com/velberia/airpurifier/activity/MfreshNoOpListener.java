package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.activity.adddevice.ActionCallback;

/**
 * An ActionCallback whose action does nothing. It stands in where a callback is required but no
 * reaction is wanted.
 */
final class MfreshNoOpListener implements ActionCallback {

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh no op listener.
     *
     * @param mfreshActivity
     *            the mfresh activity
     */
    MfreshNoOpListener(ActivityDeviceDetail_Mfresh mfreshActivity) {
        activity = mfreshActivity;
    }

    @Override
    public final void onAction() {
        // do nothing here
    }

}
