/*
 * Lazily creates one instance and runs init with the first caller's context; later calls return
 * that instance without running init again and ignore their context.
 */
package com.ralsadex.service;

import android.content.Context;

import com.ralsadex.device.manager.DeviceInitializer;

public final class PushSdk extends DeviceInitializer {
	private static PushSdk instance = null;
	
	public static PushSdk getInstance(Context context) {
		if (instance == null) {
			instance = new PushSdk();
			instance.init(context);
		}
		
		return instance;
	}

	@Override
	public final void init(Context context) {
		super.init(context);
	}
}
