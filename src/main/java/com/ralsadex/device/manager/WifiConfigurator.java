/*
 * Starts and stops device Wi-Fi provisioning through the manager singleton. startConfig reads the
 * phone's current SSID only to find its security type in the scan results, and it formats the
 * phone's IP as custom info. When ElianNative.a() returns true, it stores the callback and starts
 * a ConfigStarter thread. stopConfig stops the active task and unregisters the result receiver.
 */
package com.ralsadex.device.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mediatek.elian.ElianNative;

import java.util.HashMap;
import java.util.List;

/**
 * 手机设置wifi模块连接一个指定的无线路由
 */
public class WifiConfigurator {

	private HashMap pendingConfigs = new HashMap();
	private HashMap configCache = new HashMap();

	public void startConfig(Context context, String name, String pass,
			ConfigCallback callback) {
		BroadLinkDeviceManager configurator = BroadLinkDeviceManager.getInstance();
		configurator.context = context;

		configurator.wifiHelper = new WifiNetworkHelper(context);

		// 获取当前手机已连接的wifi名(SSID)
		WifiNetworkHelper networkHelper = configurator.wifiHelper;
		byte securityType = 0;
		String ssid = null;

		WifiInfo info = networkHelper.getWifiInfo();
		if (info == null || !networkHelper.isWifiConnected()) {
			ssid = null;
		} else {
			int ssidLength = info.getSSID().length();
			// getSSID may return the name in double quotes, and it is stripped only when it both
			// starts and ends with one: "Home" in quotes becomes Home.
			if (info.getSSID().startsWith("\"")) {
				if (info.getSSID().endsWith("\"")) {
					ssid = info.getSSID().substring(1, ssidLength - 1);
				} else {
					ssid = info.getSSID();
				}
			} else {
				ssid = info.getSSID();
			}
		}

		// 根据SSID获取当前连接的wifi模式(WEP,WPA...)
		if (ssid != null) {
			WifiNetworkHelper networkHelper1 = configurator.wifiHelper;
			List wifiList = ((WifiManager) networkHelper1.context
					.getSystemService("wifi")).getScanResults();
			// Only scan results whose SSID equals that name are checked; if none match, or there
			// is no connection, the type stays 0 (WEP).
			int wifiListSize = wifiList.size();
			for (int i = 0; i < wifiListSize; ++i) {
				ScanResult result = (ScanResult) wifiList.get(i);

				if (result.SSID.equals(ssid)) {

					boolean WPA = result.capabilities.contains("WPA-PSK");
					boolean WPA2 = result.capabilities.contains("WPA2-PSK");

					boolean WPA_PEAP = result.capabilities.contains("WPA-EAP");
					boolean WPA2_PEAP = result.capabilities.contains("WPA2-EAP");

					boolean WPA_WEP = result.capabilities.contains("WEP");

					// The checks run in priority order: WEP, WPA plus WPA2 PSK, WPA2 PSK, WPA PSK,
					// then the EAP forms. A matched network with none of these also gets WEP.
					if (WPA_WEP) {
						securityType = networkHelper.typeWep;
						break;
					}

					if (WPA && WPA2) {
						securityType = networkHelper.typeWpaWpa2Psk;
						break;
					}

					if (WPA2) {
						securityType = networkHelper.typeWpa2Psk;
						break;
					}

					if (WPA) {
						securityType = networkHelper.typeWpaPsk;
						break;
					}

					if (WPA_PEAP && WPA2_PEAP) {
						securityType = networkHelper.typeWpaWpa2Eap;
						break;
					}

					if (WPA2_PEAP) {
						securityType = networkHelper.typeWpa2Eap;
						break;
					}

					if (WPA_PEAP) {
						securityType = networkHelper.typeWpaEap;
						break;
					}

					securityType = networkHelper.typeWep;

				}
			}

		}

		// 获取当前手机连接的wifi的加密类型(type)
		String securityTypeStr = String.valueOf(securityType);

		// 获取手机在wifi中的IP地址
		WifiNetworkHelper networkHelper2 = configurator.wifiHelper;
		String strId = "no ip";
		WifiInfo wifiInfo = networkHelper2.getWifiInfo();
		if (wifiInfo != null && networkHelper2.isWifiConnected()) {
			int ipAddress = wifiInfo.getIpAddress();
			strId = new StringBuilder().append(ipAddress & 255).append(".")
					.append(ipAddress >> 8 & 255).append(".")
					.append(ipAddress >> 16 & 255).append(".")
					.append(ipAddress >> 24 & 255).toString();
		}

		System.out.println("name==" + name);
		System.out.println("password==******");
		System.out.println("custom==" + strId);

		boolean initiated = ElianNative.a();
		if (initiated) {
			configurator.listener = callback;
			// The name argument, not the detected SSID, is what gets sent, with the IP text as
			// custom info; this thread only posts the real start to the handler.
			new Thread(new ConfigStarter(configurator, context, name, pass,
					strId, securityTypeStr)).start();
		} else {
			// Failure is reported at once, on the caller's thread.
			callback.onResult("-1", null);
		}

	}

	public void stopConfig(Context context) {
		BroadLinkDeviceManager deviceManager = BroadLinkDeviceManager.getInstance();
		System.out.println("StopDevivesConfig");
		if (deviceManager.smartConfig != null) {
			deviceManager.smartConfig.stop();
			deviceManager.status = -1;
		}

		// Unregisters only when the context is not restricted.
		boolean restrict = context.isRestricted();
		if (!restrict) {
			try {
				// Unregistering a receiver that was never registered throws
				// IllegalArgumentException, which is ignored here, so stopConfig can be called
				// more than once.
				context.unregisterReceiver(deviceManager.resultReceiver);
			} catch (IllegalArgumentException e) {
				// receiver was not registered
			}
		}

	}
}
