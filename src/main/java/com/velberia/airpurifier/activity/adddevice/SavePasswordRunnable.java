/*
 * Runs 100 ms after a successful add from AddDeviceTaskCallback. It stores the hex-encoded
 * password for the device, or removes any stored one, depending on the owner's needPassword flag.
 * It then sends signal code 1 to the owner fragment's activity.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.text.TextUtils;

import com.galbemex.device.core.SettingsStore;
import com.galbemex.util.HexCodec;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

final class SavePasswordRunnable implements Runnable {
    final AddDeviceTaskCallback parent;

    SavePasswordRunnable(AddDeviceTaskCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.owner.needPassword) {
            String pwd;
            // An empty or null password is stored as it is. Any other password is stored as the
            // hex of its bytes.
            if (TextUtils.isEmpty(parent.password)) {
                pwd = parent.password;
            } else {
                pwd = HexCodec.bytesToHex(parent.password.getBytes());
            }
            SettingsStore.getInstance().savePassword(parent.device.getDeviceId(), pwd);
        } else {
            SettingsStore.getInstance().removePassword(parent.device.getDeviceId());
        }
        // The signal is sent whether the password was saved or removed.
        SignalSender.send(parent.owner.fragment.getActivity(), new Signal(1, "", null));
    }
}
