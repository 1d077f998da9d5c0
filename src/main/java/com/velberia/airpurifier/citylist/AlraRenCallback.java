/*
 * Receives the outcome of the AlraRen client for a DeviceConnectHelper run. An error is only
 * logged and does not end the run. A successful ack becomes a WifiDeviceInfo, which the listener
 * gets after the helper has been released.
 */
package com.velberia.airpurifier.citylist;

import com.galbemex.wifi.WifiDeviceInfo;
import com.alraren.AlraRenListener;
import com.alraren.packet.AckResponse;
import com.xxx.framework.util.Logger2;

final class AlraRenCallback implements AlraRenListener {

    final DeviceConnectHelper owner;

    AlraRenCallback(DeviceConnectHelper parent) {
        owner = parent;
    }

    @Override
    public final void onError(int errorCode, String msg) {
        Logger2.error(getClass(), "AlraRen error | code: " + errorCode + " message: " + msg);
    }

    @Override
    public final void onSuccess(AckResponse resp) {
        // The ack's id fills two constructor slots and a status of 1 becomes the boolean flag; the
        // remaining fields are passed as null or zero.
        WifiDeviceInfo device = new WifiDeviceInfo(resp.getName(), resp.getId(), resp.getSerial(), resp.getId(), resp.keyBytes, null, null, null, 0L, 0L, 0L, 0, resp.status == 1, resp.seq);
        // 释放资源
        owner.release();
        if (owner.listener != null) {
            owner.listener.onDeviceFound(device);
        }
    }
}
