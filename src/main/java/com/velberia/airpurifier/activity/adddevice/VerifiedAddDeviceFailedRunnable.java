/*
 * Failure path for the verified add request. It closes the fragment's progress dialog and shows a
 * short failure toast, and VerifiedAddDeviceCallback posts it to addButton.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.xxx.framework.widget.ToastHelper;

final class VerifiedAddDeviceFailedRunnable implements Runnable {
    final VerifiedAddDeviceCallback parent;

    VerifiedAddDeviceFailedRunnable(VerifiedAddDeviceCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.parent.fragment.dismissProgressDialog();
        ToastHelper.INSTANCE.makeText(parent.parent.fragment.getActivity(), "添加设备失败", Toast.LENGTH_SHORT).show();
    }
}
