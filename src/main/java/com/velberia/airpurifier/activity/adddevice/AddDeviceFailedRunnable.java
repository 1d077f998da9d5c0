/*
 * Failure path for the add-device request. It closes the owner fragment's progress dialog and
 * shows a short failure toast, and AddDeviceTaskCallback posts it to the view's queue.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.xxx.framework.widget.ToastHelper;

final class AddDeviceFailedRunnable implements Runnable {
    final AddDeviceTaskCallback parent;

    AddDeviceFailedRunnable(AddDeviceTaskCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.owner.fragment.dismissProgressDialog();
        ToastHelper.INSTANCE.makeText(parent.owner.fragment.getActivity(), "添加设备失败", Toast.LENGTH_SHORT).show();
    }
}
