/*
 * Exposes WifiConfigurator through one lazily created instance, adding only an argument check
 * before delegating start and stop to the superclass.
 */
package com.ralsadex.service;

import android.content.Context;

import com.ralsadex.device.manager.ConfigCallback;
import com.ralsadex.device.manager.WifiConfigurator;

public final class AccountSdk extends WifiConfigurator {
	private static AccountSdk instance = null;
	
	public static AccountSdk getInstance() {
		if (instance == null) {
			instance = new AccountSdk();
		}
		
		return instance;
	}

	@Override
	public final void startConfig(final Context context, final String tssid,
			final String tspwd, final ConfigCallback callback) {
				
		// A null SSID or callback is rejected here; the context and password pass on unchecked.
		if (tssid == null || callback == null) {
			throw new NullPointerException("null pointer");
		}
		
		super.startConfig(context, tssid, tspwd, callback);
	}

	@Override
	public final void stopConfig(final Context context) {
		super.stopConfig(context);
	}
}
