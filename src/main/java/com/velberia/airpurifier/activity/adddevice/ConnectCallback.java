/*
 * Listens on the new device while the name page connects to it. onConnected disarms the page's
 * timeout, detaches this listener, names the device and hands off to a SetPasswordCallback that is
 * chained to an AddDeviceTaskCallback. A failed initialisation takes the timeout route at once.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

import com.galbemex.device.DeviceListener;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.util.HexCodec;
import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * LAN link of the name page to the new device: once connected the device gets its name and the
 * password, and is then bound to the account.
 */
final class ConnectCallback implements DeviceListener {
    final AddDeviceNameFragment fragment;
    final Bundle resultBundle;
    /**
     * True when the user typed a password; it decides whether the device is asked to store one.
     */
    final boolean needPassword;

    ConnectCallback(AddDeviceNameFragment fragment, Bundle resultBundle, boolean needPassword) {
        this.fragment = fragment;
        this.resultBundle = resultBundle;
        this.needPassword = needPassword;
    }

    @Override
    public final void onConnected() {
        // Done first so the timeout cannot fire while the setup below is running.
        fragment.cancelTimeout();
        GalbemexDevice device = (GalbemexDevice) DeviceManager.getDevice(fragment.getArguments().getString("mac"));
        // Later link events on the device no longer reach this callback.
        device.setListener(null);
        device.setName(fragment.deviceNameEdit.getText().toString());
        // The name and password are read from the fields at connect time, not from the values
        // captured on submit.
        String password = fragment.passwordEdit.getText().toString();
        SetPasswordCallback callback = new SetPasswordCallback(this, new AddDeviceTaskCallback(this, device, password),
                device, password);
        if (needPassword) {
            // The result listener is set before the password is sent so that the device's answer
            // reaches SetPasswordCallback.
            device.linker.resultListener = callback;
            // The password's bytes, in the platform default charset, are hex-encoded and sent
            // through onName.
            device.linker.communicate.onName(HexCodec.bytesToHex(password.getBytes()));
        } else {
            // With no password the device step is skipped and SetPasswordCallback's success path
            // runs at once.
            callback.onSuccess();
        }
    }

    @Override
    public final void onInitFailed() {
        // The runnable is posted to the button's handler queue, so it runs on the UI thread and
        // without the delay the armed timeout has.
        fragment.nextButton.post(new ConnectTimeoutRunnable(fragment));
    }

    @Override
    public final void onPacketReceived(WifiCmdDataPackage pack) {
    }

    @Override
    public final void onDisconnected() {
    }
}
