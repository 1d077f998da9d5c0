/*
 * Runs when the device connection takes too long. It closes the AddDeviceNameFragment progress
 * dialog and shows a short timeout toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.xxx.framework.widget.ToastHelper;

final class ConnectTimeoutRunnable implements Runnable {
    final AddDeviceNameFragment fragment;

    ConnectTimeoutRunnable(AddDeviceNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.dismissProgressDialog();
        ToastHelper.INSTANCE.makeText(fragment.getActivity(), "设备连接超时，请重试", Toast.LENGTH_SHORT).show();
    }
}
