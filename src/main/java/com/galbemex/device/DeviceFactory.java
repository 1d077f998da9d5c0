/*
 * Builds the DeviceCommunicate used as WifiCallback. Without a Device, onConnected sends no
 * handshake.
 */
package com.galbemex.device;

import android.os.Handler;

import com.galbemex.wifi.WifiCallback;

public final class DeviceFactory {

	public static WifiCallback create(Handler he, Device deviceInfo) {
		return new DeviceCommunicate(he,deviceInfo);
	}

	public static WifiCallback create(Handler he) {
		return new DeviceCommunicate(he);
	}
}
