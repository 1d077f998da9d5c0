/*
 * Runs once the phone is on the device AP. It records that network's id so restoreOldAp can remove
 * it later. It then creates a device session around the helper's handler. The session gets the
 * DHCP gateway address (null without DHCP info) through onError, then the ssid, password and
 * deviceId through onEvent.
 */
package com.velberia.airpurifier.citylist;

import com.cm.base.log.CmLogger;
import com.galbemex.device.DeviceFactory;
import com.xxx.framework.network.NetWorkHelper;

final class SendConfigTask implements Runnable {

    final WifiStateListener owner;


    SendConfigTask(WifiStateListener task) {
        owner = task;
    }

    @Override
    public final void run() {
        owner.owner.savedNetworkId = NetWorkHelper.getInstance().getWifiNetworkId();
        // 获取网关地址
        String gateway = null;
        NetWorkHelper res = NetWorkHelper.getInstance();
        if (res.dhcpInfo != null) {
            gateway = NetWorkHelper.intToIpString(res.dhcpInfo.gateway);
        }
        owner.owner.deviceSession = DeviceFactory.create(owner.owner.handler);
        owner.owner.deviceSession.onError(gateway);
        owner.owner.deviceSession.onEvent(owner.owner.ssid, owner.owner.password, owner.owner.deviceId);
        CmLogger.warn(DeviceConnectHelper.TAG, "send ssid + key with tcp/ip to device");
    }
}
