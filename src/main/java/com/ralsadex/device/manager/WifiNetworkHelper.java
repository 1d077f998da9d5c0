/*
 * Wraps a context to read the current Wi-Fi connection. It also defines the security-type codes 0
 * to 9, which startConfig sends as text and SmartConfigTask parses back into a byte.
 */
package com.ralsadex.device.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiNetworkHelper {
	private final int bufferSize = 256;
	final Context context;
	byte typeWep;
	private byte typeOpen;
	private byte typeUnknown;
	byte typeWpaEap;
	byte typeWpaPsk;
	private byte typeOther;
	byte typeWpa2Eap;
	byte typeWpa2Psk;
	byte typeWpaWpa2Eap;
	byte typeWpaWpa2Psk;

	public WifiNetworkHelper(Context context) {
		super();

		// WifiConfigurator assigns only codes 0, 3, 4, 6, 7, 8 and 9.
		this.typeWep = 0;
		this.typeOpen = 1;
		this.typeUnknown = 2;
		this.typeWpaEap = 3;
		this.typeWpaPsk = 4;
		this.typeOther = 5;
		this.typeWpa2Eap = 6;
		this.typeWpa2Psk = 7;
		this.typeWpaWpa2Eap = 8;
		this.typeWpaWpa2Psk = 9;

		this.context = context;
	}

	final WifiInfo getWifiInfo() {
		return ((WifiManager) this.context.getSystemService("wifi"))
				.getConnectionInfo();
	}

	final boolean isWifiConnected() {
		NetworkInfo networkInfo = ((ConnectivityManager) this.context
				.getSystemService("connectivity"))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns false when the system has no Wi-Fi network info.
		if (networkInfo != null)
			return networkInfo.isConnected();
		return false;
	}
}
