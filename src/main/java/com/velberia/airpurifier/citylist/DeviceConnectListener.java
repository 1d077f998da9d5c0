/*
 * Callbacks a device-connect flow reports to: a found device, a failure with an integer code, a
 * timeout, and state changes.
 */
package com.velberia.airpurifier.citylist;

import com.galbemex.wifi.WifiDeviceInfo;

public interface DeviceConnectListener {
    void onDeviceFound(WifiDeviceInfo wifiDeviceInfo);

    void onConnectFailed(int i);

    void onTimeout();

    void onStateChanged(int state);
}
