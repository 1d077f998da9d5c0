/*
 * Wraps the SharedPreferences of one device, as DeviceSettingsRegistry hands them out.
 */
package com.galbemex.device.core;

import android.content.SharedPreferences;

/**
 * The preferences file of one device ("device_" + its id).
 */
public final class DeviceSettings {
	public final SharedPreferences prefs;

	DeviceSettings(SharedPreferences prefs) {
		this.prefs = prefs;
	}
}
