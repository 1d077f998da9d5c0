/*
 * Handles each Wi-Fi scan result broadcast while a scan is active. It picks the strongest access
 * point whose SSID has the device prefix, or schedules another scan a second later when there is
 * none. Once an AP is chosen, it stops scanning and remembers the current network for restoring
 * later. It then routes NetWorkHelper's events to the helper's WifiStateListener, adds a
 * configuration for the AP with the fixed hotspot key, and asks the system to join it. Failure
 * codes go to onConnectFailed: 2 when the network cannot be added, 3 when joining fails.
 */
package com.velberia.airpurifier.citylist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.cm.base.log.CmLogger;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.SecurityTypeMap;

import java.util.List;

final class ScanResultReceiver extends BroadcastReceiver {

    final DeviceConnectHelper owner;

    ScanResultReceiver(DeviceConnectHelper parent) {
        this.owner = parent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String foundSsid;
        ScanResult targetAp;
        int maxLevel;
        // Broadcasts of other actions, and any that arrive after scanCancelled was set, are
        // dropped.
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) && !owner.scanCancelled) {
            targetAp = null;
            // Because the search starts at -100 dBm, an AP reported at -100 or weaker is never
            // chosen. Example: device APs at -70 and -55 give the one at -55.
            maxLevel = -100;
            List<ScanResult> result = NetWorkHelper.getInstance().wifiManager.getScanResults();
            if (result != null && !result.isEmpty()) {
                for (ScanResult ret : result) {
                    foundSsid = ret.SSID;
                    boolean ssidStartsWithMark = (foundSsid != null && foundSsid.startsWith("cmsmart_uap_"));
                    if (ssidStartsWithMark) {
                        if (ret.level > maxLevel) {
                            maxLevel = ret.level;
                            targetAp = ret;
                        }
                    }
                }
            }
            if (targetAp == null) {
                // No device AP yet: scan again in a second while the receiver stays registered.
                owner.handler.postDelayed(new WifiScanTask(owner), 1000L);
                return;
            }
            // Scanning stops before joining, so a later result cannot pick a second AP.
            owner.stopLocalTask();
            owner.unregisterScanReceiver();
            if (owner.listener != null) {
                owner.listener.onStateChanged(1);
            }
            // Saved before joining, because afterwards the current network id and BSSID belong to
            // the device AP.
            owner.previousNetwork = new CodeMessage(NetWorkHelper.getInstance().getWifiNetworkId(), NetWorkHelper.getInstance().getBSSID());
            // WifiStateListener now gets the connect event for the device AP and later the one for
            // the return.
            NetWorkHelper.getInstance().listener = owner.wifiListener;
            // 为设备热点添加网络配置，热点密码固定为 12345678
            NetWorkHelper networkHelper = NetWorkHelper.getInstance();
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = NetWorkHelper.addQuotes(targetAp.SSID);
            config.BSSID = targetAp.BSSID;
            // Priority 1000 ranks this configuration above other saved networks when the system
            // picks one.
            config.priority = 1000;
            int securityType = NetWorkHelper.getSecurityType(targetAp);
            // The AP's security type becomes a case. The open case only clears key management. The
            // WEP case sets both auth algorithms and key slot 0. The WPA case sets preSharedKey.
            // Case 4 only logs.
            switch (SecurityTypeMap.typeMap[securityType - 1]) {
                case 1:
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
                case 2:
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    if (!TextUtils.isEmpty("12345678")) {
                        int length = "12345678".length();
                        // 十六进制的 WEP 密钥不加引号
                        if (length != 10 && length != 26 && length != 58 || !"12345678".matches("[0-9A-Fa-f]*")) {
                            config.wepKeys[0] = NetWorkHelper.addQuotes("12345678");
                            break;
                        }
                        config.wepKeys[0] = "12345678";
                    }
                    break;
                case 3:
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    if (!TextUtils.isEmpty("12345678")) {
                        // A 64-digit hex string is used as a raw PSK; anything else, including the
                        // fixed key, is a passphrase and is quoted.
                        if ("12345678".matches("[0-9A-Fa-f]{64}")) {
                            config.preSharedKey = "12345678";
                            break;
                        }
                        config.preSharedKey = NetWorkHelper.addQuotes("12345678");
                    }
                    break;
                case 4:
                    Log.d("NetWorkHelper",
                            " EAP\u8fde\u63a5 >>>>>>>>>>> \u57fa\u672c\u7528\u4e0d\u5230 \u6682\u65f6\u4e0d\u5b9e\u73b0");
                    break;
                default:
                    break;
            }
            // addNetwork returns -1 when the system refuses the configuration.
            int baomiapNetworkId = networkHelper.wifiManager.addNetwork(config);
            CmLogger.warn(DeviceConnectHelper.TAG, "add baomiAp (" + targetAp.SSID + ") to network, return networkId: " + baomiapNetworkId);
            if (baomiapNetworkId != -1) {
                boolean retValue = NetWorkHelper.getInstance().reconnectToNetwork(baomiapNetworkId);
                CmLogger.warn(DeviceConnectHelper.TAG, "connect2BaomiAp: " + targetAp.SSID + " " + retValue);
                if (!retValue) {
                    owner.onConnectFailed(3);
                }
            } else {
                owner.onConnectFailed(2);
            }
            // 开始超时计时
            owner.scheduleTimeout();
        }
    }
}
