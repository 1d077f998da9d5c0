/*
 * Initialises DeviceInfoCollector with the given context and prints a line to standard output
 * before and after.
 */
package com.ralsadex.device.manager;

import android.content.Context;

import com.ralsadex.device.DeviceInfoCollector;

public class DeviceInitializer {

	public void init(Context context) {

		System.out.println("Init");
		DeviceInfoCollector.init(context);
		System.out.println("Init_end");
	}
}
