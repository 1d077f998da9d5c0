/*
 * Records in each device's preferences whether each filter alert has been seen. A key that is
 * absent or false means unread, markRead stores true, and clear removes the key so the alert
 * counts as unread again.
 */
package com.galbemex.device.core;

import android.content.SharedPreferences;

/**
 * Whether the user has seen a device's filter alerts ("filter_alert_point_0" when the filter is
 * used up, "filter_alert_point_5" at 5% or less). Kept in the device's settings.
 */
public final class FilterAlertStore {
	private final SharedPreferences prefs;

	private FilterAlertStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static FilterAlertStore get(String did) {
		// Each call wraps the registry's cached preferences, so all instances for one id share the
		// same flags.
		return new FilterAlertStore(DeviceSettingsRegistry.getSettings(did).prefs);
	}

	public boolean isUnread(String key) {
		return !prefs.getBoolean(key, false);
	}

	public void markRead(String key) {
		prefs.edit().putBoolean(key, true).commit();
	}

	/** The alert shows again the next time the filter runs low (after a filter change). */
	public void clear(String key) {
		prefs.edit().remove(key).commit();
	}
}
