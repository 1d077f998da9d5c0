/*
 * Receives the result of the rename or add-device request started by DeviceRenameFragment. On
 * failure it posts a RenameFailedTask to the confirm button, so the dialog and toast are handled
 * on the UI thread. On success it sets the new name on the device and saves the name in
 * SettingsStore under the device id. It then closes the progress dialog, notifies the fragment's
 * listener, sends signal 3 "changeName" with the device id in "did", and reports a stats event.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

import com.cm.base.app.BaseApp;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.net.device.ResultListener;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

/**
 * Handles callback from rename service request
 */
final class RenameCallback implements ResultListener {
    final DeviceRenameFragment fragment;
    final String newName;

    RenameCallback(DeviceRenameFragment fragment, String newName) {
        super();
        this.fragment = fragment;
        this.newName = newName;
    }

    public final void onFailure() {
        fragment.confirmButton.post(new RenameFailedTask(this));
    }

    public final void onSuccess() {
        fragment.device.setName(newName);
        SettingsStore.getInstance().setDeviceName(this.fragment.device.getDeviceId(), this.fragment.device.info.name);
        // Dismisses only while the dialog is showing and the activity is alive. If dismiss throws,
        // the reference is cleared, so the fragment builds a new dialog on the next confirm.
        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing() && this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            try {
                this.fragment.progressDialog.dismiss();
            } catch (Exception exception) {
                this.fragment.progressDialog = null;
            }
        }
        if (this.fragment.listener != null) {
            this.fragment.listener.onSuccess(null);
        }
        Bundle bundle = new Bundle();
        // Receivers of the "changeName" signal find the renamed device through this "did" entry.
        bundle.putString("did", fragment.device.getDeviceId());
        SignalSender.send(BaseApp.getInstance(), new Signal(3, "changeName", bundle));
        // The first argument is 1 for an online device and 0 otherwise, and the device's id and
        // pid go with it.
        StatsReporter.reportAppControl(fragment.device.isOnline() ? 1 : 0, 113, fragment.device.getDeviceId(), fragment.device.getPid());
    }

   
}
