/*
 * Reacts to Wi-Fi connects during a run and tells apart the two moments the helper waits for.
 * Joining the device AP triggers a single credential send. Returning to the former network starts
 * the wait for the device's answer. A connect to any other network once a session exists sends the
 * phone back to the former network.
 */
package com.velberia.airpurifier.citylist;

import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;

final class WifiStateListener implements NetworkListener {

    final DeviceConnectHelper owner;

    /**
     * Set once the send is scheduled for the device AP and cleared on the return, so repeated
     * connect events for that AP send only once.
     */
    private boolean ssidHandled;

    WifiStateListener(DeviceConnectHelper parent) {
        owner = parent;
        ssidHandled = false;
    }

    @Override
    public final void onConnected() {
        String state = NetWorkHelper.getInstance().getSSID();
        CmLogger.warn(DeviceConnectHelper.TAG, "onWifiConnected SSID: " + state);
        // The system reports this placeholder when the SSID cannot be read; such an event is
        // skipped entirely.
        if ("<unknown ssid>".equals(state)) {
            CmLogger.warn(DeviceConnectHelper.TAG, "found <unknown ssid>, ignore this broadcast ");
            return;
        }
        if (!TextUtils.isEmpty(state) && state.startsWith("cmsmart_uap_")) {
            if (ssidHandled) {
                // 防止多次进入此处导致多次发送数据包，只处理一次
                return;
            }
            if (owner.listener != null) {
                owner.listener.onStateChanged(2);
            }
            // Waits one second after the connect before sending the credentials.
            owner.handler.postDelayed(new SendConfigTask(this), 1000L);
            ssidHandled = true;
            return;
        }
        // The former network is recognised by id, which restoreOldAp may have updated from the
        // saved BSSID.
        if (owner.previousNetwork != null && owner.previousNetwork.code == NetWorkHelper.getInstance().getWifiNetworkId()) {
            CmLogger.warn(DeviceConnectHelper.TAG, "scan devices and listen the receive packet");
            ssidHandled = false;
            if (owner.listener != null) {
                owner.listener.onStateChanged(3);
            }
            // NetWorkHelper's listener is cleared after 100 ms, and the answer is awaited from 2 s
            // on, both on the helper's handler.
            owner.handler.postDelayed(new ClearListenerTask(this), 100L);
            owner.handler.postDelayed(new ReceivePacketTask(this), 2000L);
        } else if (owner.deviceSession != null) {
            owner.restoreOldAp(true);
        }
    }

    @Override
    public final void onDisconnected() {
    }

    @Override
    public final void onNetworkEvent(int event) {
    }
}
