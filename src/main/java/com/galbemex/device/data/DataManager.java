/*
 * Holds the application context for device data; building it also creates the DeviceManager.
 */
package com.galbemex.device.data;

import android.content.Context;

import com.galbemex.device.core.DeviceManager;

/**
 * The device data of the process: set up once by the application (after the settings), it
 * loads the saved devices.
 */
public final class DataManager {
	public static DataManager instance;

	public final Context context;

	public DataManager(Context context) {
		this.context = context;
		// Called for its effect alone; the returned manager is not kept.
		DeviceManager.getInstance();
	}
}
