/*
 * Gets the result of the add request sent after password verification. On success it stores or
 * removes the local password, closes the dialog, reports to the listener and sends signal code 1.
 * On failure it posts a runnable that shows the error.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.net.device.ResultListener;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

final class VerifiedAddDeviceCallback implements ResultListener {
    final PasswordVerifyCallback parent;

    VerifiedAddDeviceCallback(PasswordVerifyCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess() {
        // When the fragment has no listener, nothing happens: no password is stored, the dialog
        // stays and no signal is sent.
        if (parent.fragment.listener != null) {
            if (parent.passwordSet) {
                // The stored value is already hex or null, taken from the verify callback, so it
                // is not encoded again.
                SettingsStore.getInstance().savePassword(parent.fragment.device.getDeviceId(), parent.password);
            } else {
                SettingsStore.getInstance().removePassword(parent.fragment.device.getDeviceId());
            }
            parent.fragment.dismissProgressDialog();
            parent.fragment.listener.onSuccess(null);
            try {
                // Pauses the calling thread 100 ms between the listener call and the signal. The
                // other success paths get the same gap with postDelayed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SignalSender.send(parent.fragment.getActivity(), new Signal(1, "", null));
        }
    }

    @Override
    public final void onFailure() {
        // Posted to addButton so that the error runs in that view's message queue.
        parent.fragment.addButton.post(new VerifiedAddDeviceFailedRunnable(this));
    }
}
