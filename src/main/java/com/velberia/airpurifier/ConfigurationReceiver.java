/*
 * Holds the app and, on every broadcast it is registered for, calls
 * AirPurifierApp.setChineseLocale so the pinned locale is applied again.
 */
package com.velberia.airpurifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Puts the pinned Simplified Chinese locale back after every configuration change.
 */
final class ConfigurationReceiver extends BroadcastReceiver {
	final AirPurifierApp app;

	ConfigurationReceiver(AirPurifierApp app) {
		this.app = app;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		app.setChineseLocale();
	}
}
