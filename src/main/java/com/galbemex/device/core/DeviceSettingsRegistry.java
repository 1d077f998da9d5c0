/*
 * Caches one DeviceSettings per device id, opening the private preferences file "device_" plus the
 * id on the first request. The method is synchronized, so concurrent callers share one instance.
 */
package com.galbemex.device.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one DeviceSettings per device id.
 */
public final class DeviceSettingsRegistry {
	private static final Map<String, DeviceSettings> settings = new HashMap<String, DeviceSettings>();

	public static synchronized DeviceSettings getSettings(String did) {
		DeviceSettings s = settings.get(did);
		if (s == null) {
			s = new DeviceSettings(SettingsStore.getInstance().context.getSharedPreferences("device_" + did,
					Context.MODE_PRIVATE));
			settings.put(did, s);
		}
		return s;
	}
}
