/*
 * Adds a step for the no-account login screen before the shared connect handling. When the
 * launching intent carries command 1 and a cloud device connects with power 0, the device is
 * powered on first, and then the base handling runs.
 */
package com.velberia.airpurifier.activity;

import com.galbemex.device.Device;
import com.xxx.framework.util.Logger2;

final class NoAccountLoginStatusListener extends DeviceStatusListener {
    final ActivityNoAccountLogin login;

    NoAccountLoginStatusListener(ActivityNoAccountLogin login) {
        this.login = login;
    }

    @Override
    public final void onConnected(Device device) {
        if (this.login.getIntent().getIntExtra("INTENT_TYPE_COMMAND", 0) == 1 && device.isCloud() && device.getPower() == 0) {
            Logger2.info(getClass(), "sleep power on "+device.getName());
            device.setPower(1);
        }
        super.onConnected(device);
    }
}
