/*
 * Handles the add request sent for product 2000001000 from AddUnauthDeviceFragment. On success it
 * closes the dialog and reports an empty bundle. On failure it shows a long toast and closes the
 * dialog.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.widget.Toast;

import com.velberia.airpurifier.net.device.ResultListener;
import com.xxx.framework.widget.ToastHelper;

final class AddUnauthDeviceCallback implements ResultListener {
    final AddUnauthDeviceFragment fragment;

    AddUnauthDeviceCallback(AddUnauthDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        fragment.dismissProgressDialog();
        if (fragment.listener != null) {
            fragment.listener.onSuccess(new Bundle());
        }
        // Queued whether or not a listener is set. 100 ms later it makes this device current and
        // sends the signal.
        fragment.addButton.postDelayed(new AddUnauthDeviceSuccessRunnable(this), 100);
    }

    @Override
    public final void onFailure() {
        ToastHelper.INSTANCE.makeText(fragment.getActivity(), "添加失败", Toast.LENGTH_LONG).show();
        fragment.dismissProgressDialog();
    }
}
