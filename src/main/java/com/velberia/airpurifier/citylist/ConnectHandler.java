/*
 * Handles the messages that drive a device-connect attempt on a given Looper, and reports the
 * outcome back into a DeviceConnectHelper. A wifi-info result (what 10) stores the device id that
 * a later discovery message (what 0) must match before the device counts as found. A failure
 * message (what 1) is ignored once a match has been seen. A retry message (what 11) schedules up
 * to three RetryConnectTask runs, one second apart. The helper is held only through a
 * WeakReference, so every branch re-reads it and does nothing if it has been collected.
 */
package com.velberia.airpurifier.citylist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cm.base.log.CmLogger;
import com.galbemex.wifi.WifiDeviceInfo;

import java.lang.ref.WeakReference;

public final class ConnectHandler extends Handler {

    /**
     * Set by the first matching discovery and never reset, so any failure message after a match is
     * dropped for the life of this handler.
     */
    private boolean deviceFound = false;
    /**
     * Counts scheduled retries across all what-11 messages; it is never reset, so this handler
     * schedules at most three retries in total.
     */
    private int retryCount = 0;
    /**
     * Weak so that pending messages do not keep the helper alive; RetryConnectTask reads this
     * field directly and applies the same null check.
     */
    final WeakReference helperRef;

    public ConnectHandler(Looper looper, DeviceConnectHelper deviceConnectHelper) {
        super(looper);
        this.helperRef = new WeakReference(deviceConnectHelper);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                WifiDeviceInfo wifiDeviceInfo = (WifiDeviceInfo) message.obj;
                CmLogger.warn("DeviceConnectHelper", "find one device: " + wifiDeviceInfo.mac);
                DeviceConnectHelper deviceConnectHelper2 = (DeviceConnectHelper) this.helperRef.get();
                // A device counts only if its MAC equals the id stored by the what-10 branch;
                // until that branch has run, deviceId may not match and discoveries are ignored.
                if (deviceConnectHelper2 != null && wifiDeviceInfo != null && wifiDeviceInfo.mac != null && wifiDeviceInfo.mac.equals(deviceConnectHelper2.deviceId)) {
                    this.deviceFound = true;
                    deviceConnectHelper2.closeSession();
                    DeviceConnectHelper.notifyDeviceFound(deviceConnectHelper2, wifiDeviceInfo);
                    return;
                }
                return;
            case 1:
                DeviceConnectHelper deviceConnectHelper3 = (DeviceConnectHelper) this.helperRef.get();
                // A failure that arrives after a successful match is discarded, so the helper
                // never gets both a found and a failed callback from this handler.
                if (!this.deviceFound && deviceConnectHelper3 != null) {
                    deviceConnectHelper3.onConnectFailed(1);
                    return;
                }
                return;
            case 10:
                DeviceConnectHelper deviceConnectHelper4 = (DeviceConnectHelper) this.helperRef.get();
                if (deviceConnectHelper4 != null) {
                    Bundle data = message.getData();
                    // Stores the returned "did" before the success check, so the id is updated
                    // even when the send failed and failure code 5 is reported.
                    deviceConnectHelper4.deviceId = data.getString("did");
                    boolean z = data.getBoolean("success");
                    CmLogger.warn("DeviceConnectHelper", "set wifi info return: " + data);
                    if (z) {
                        DeviceConnectHelper.onWifiInfoSent(deviceConnectHelper4);
                        return;
                    } else {
                        deviceConnectHelper4.onConnectFailed(5);
                        return;
                    }
                } else {
                    return;
                }
            case 11:
                // With a one-second delay per try, the third and last retry runs about three
                // seconds after the first what-11 message, provided each message arrives promptly.
                if (this.retryCount < 3) {
                    postDelayed(new RetryConnectTask(this), 1000);
                    this.retryCount++;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
