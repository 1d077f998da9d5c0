package com.galbemex.device.data;

import android.content.Context;

import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;

/**
 * The device data of the process: set up once by the application, it opens the settings and
 * loads the saved devices.
 */
public final class DataManager {
	public static DataManager instance;

	public final Context context;

	public DataManager(Context context) {
		this.context = context;
		SettingsStore.init(context);
		DeviceManager.getInstance();
	}
}
