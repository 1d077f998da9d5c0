/*
 * Every DeviceListener callback is a no-op, so a device given this listener drops its link events
 * silently, and the class holds no state.
 */
package com.velberia.airpurifier.activity;

import com.galbemex.device.DeviceListener;
import com.galbemex.wifi.WifiCmdDataPackage;

/**
 * Link listener the device list gives each scanned device. The cards redraw from the status
 * signals (code 3) the device model sends, so the link events need nothing more here.
 */
final class DefaultDeviceListener implements DeviceListener {

    @Override
    public void onInitFailed() {
    }

    @Override
    public void onPacketReceived(WifiCmdDataPackage pack) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnected() {
    }
}
