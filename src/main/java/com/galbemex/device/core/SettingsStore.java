/*
 * Wraps the default SharedPreferences in one process-wide store whose typed setters write at once
 * with commit. Per-device values share the device id as their key prefix, so a prefix removal
 * clears one device in a single commit. Saving or removing a password also updates the loaded
 * device model through DeviceManager. init must run first, or getInstance returns null.
 */
package com.galbemex.device.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings, kept in the default SharedPreferences. Values of one device are stored under
 * keys that start with its device id (did + "name", did + "password", ...), so clearDeviceState
 * removes them together.
 */
public final class SettingsStore {
	private static SettingsStore instance;

	public final SharedPreferences prefs;
	final Context context;

	private SettingsStore(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized void init(Context context) {
		// Only the first call builds the store; later calls change nothing, even with another
		// context.
		if (instance == null) {
			// The application context outlives any activity passed in, so the store never holds an
			// activity.
			instance = new SettingsStore(context.getApplicationContext() == null ? context : context.getApplicationContext());
		}
	}

	public static SettingsStore getInstance() {
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes to storage before it returns, unlike apply, so the value is saved when the
		// call ends.
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		// An absent key reads as 0, the same as a stored 0.
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** A copy the caller may change and put back. */
	public Set<String> getStringSet(String key) {
		// The set SharedPreferences returns must not be changed, hence the copy; an absent key
		// gives an empty set.
		return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
	}

	public void putStringSet(String key, Set<String> values) {
		// Storing a copy keeps later changes to the caller's set out of the stored value.
		prefs.edit().putStringSet(key, new HashSet<String>(values)).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	/** Removes every key that starts with the given one. */
	public void clearKey(String prefix) {
		// One editor and one commit remove all matching keys together.
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/** The city codes saved by saveCityCodes, or null when none were saved. */
	public List<String> getCityCodes() {
		String json = prefs.getString("city_codes", null);
		if (json == null) {
			return null;
		}
		List<String> codes = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				codes.add(array.getString(i));
			}
		} catch (JSONException e) {
			// A saved text that fails to parse as a JSON array also gives null, the same answer as
			// no saved codes.
			return null;
		}
		return codes;
	}

	public void saveCityCodes(List codes) {
		putString("city_codes", new JSONArray(codes).toString());
	}

	/** Counts one more filter change on top of the count given. */
	public void saveChangeFilterCount(int count) {
		// Stores one more than given: passing 3 stores 4.
		putInt("change_filter_count", count + 1);
	}

	// ---- values of one device

	public void putDeviceName(String did, String name) {
		putString(did + "name", name);
	}

	public void setDeviceName(String did, String name) {
		putDeviceName(did, name);
	}

	public void putDeviceType(String did, int type) {
		putInt(did + "type", type);
	}

	public void putLocation(String did, String location) {
		putString(did + "location", location);
	}

	public void removeLocation(String did) {
		remove(did + "location");
	}

	/** The device password, stored as the hex text that is sent to the device and the cloud. */
	public String getPassword(String did) {
		return getString(did + "password", null);
	}

	public void savePassword(String did, String password) {
		putString(did + "password", password);
		modelPassword(did, password);
	}

	public void removePassword(String did) {
		remove(did + "password");
		modelPassword(did, null);
	}

	/** The device model that was built before the password was saved or removed reads it as well. */
	private static void modelPassword(String did, String password) {
		// This is null when no device with the id is loaded; then only the stored value changes.
		GalbemexDevice d = (GalbemexDevice) DeviceManager.getDevice(did);
		if (d != null) {
			d.info.password = password;
		}
	}

	public void saveAiSwitch(String did, int switchState) {
		putInt(did + "ai_switch", switchState);
	}

	public void removeAiSwitch(String did) {
		remove(did + "ai_switch");
	}

	public void saveAiThreshold(String did, int threshold) {
		putInt(did + "ai_threshold", threshold);
	}

	public void removeAiThreshold(String did) {
		remove(did + "ai_threshold");
	}

	public void saveBootState(String did, int powerState) {
		putInt(did + "boot_state", powerState);
	}

	public void removeBootState(String did) {
		remove(did + "boot_state");
	}

	/** Drops what turning the auto switch on stored for the device. */
	public void removeAutoSwitch(String did) {
		// Removes the did + "type" key, the same key putDeviceType writes.
		remove(did + "type");
	}

	/** Removes every value stored for the device. */
	public void clearDeviceState(String did) {
		// Matches by prefix, so every key built as did + suffix is removed.
		clearKey(did);
	}

	public void removeDevice(String did) {
		clearDeviceState(did);
	}

	public void removeDeviceConfig(String did) {
		clearDeviceState(did);
	}

	public void removeDeviceSettings(String did) {
		clearDeviceState(did);
	}
}
