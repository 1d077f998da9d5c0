/*
 * Turns a message from the device's data channel into a WifiDeviceInfo, built the same way as the
 * AlraRen ack. The helper is released before onDeviceFound runs, so scanning, timers and the
 * temporary network are already gone when the listener hears of the device.
 */
package com.velberia.airpurifier.citylist;

import com.galbemex.wifi.DataCallback;
import com.galbemex.wifi.WifiDeviceInfo;
import com.alraren.packet.AckResponse;

final class DeviceCallbackAdapter implements DataCallback {

    final DeviceConnectHelper owner;

    DeviceCallbackAdapter(DeviceConnectHelper parent) {
        owner = parent;
    }

    @Override
    public final void onMessage(AckResponse resp) {
        WifiDeviceInfo device = new WifiDeviceInfo(resp.getName(), resp.getId(), resp.getSerial(), resp.getId(), resp.keyBytes, null, null, null, 0L, 0L, 0L, 0, resp.status == 1, resp.seq);
        owner.release();
        if (owner.listener != null) {
            owner.listener.onDeviceFound(device);
        }
    }
}
