/*
 * Carries the configuration arguments from WifiConfigurator's worker thread onto the manager's
 * handler, where a ConfigStartTask with the same arguments does the work.
 */
package com.ralsadex.device.manager;

import android.content.Context;

final class ConfigStarter implements Runnable {
	private final String securityType;
	private final String ssid;
	private final String password;
	private final String customInfo;
	private final Context context;
	final BroadLinkDeviceManager owner;

	ConfigStarter(BroadLinkDeviceManager manager, Context context, String ssid, String password, String customInfo,
			String securityType) {
		super();
		this.owner = manager;
		this.context = context;
		this.ssid = ssid;
		this.password = password;
		this.customInfo = customInfo;
		this.securityType = securityType;
	}

	public final void run() {
		// Posting moves the whole start, including receiver registration, onto the thread whose
		// Looper the handler was created with.
		this.owner.handler.post(new ConfigStartTask(this, this.context, this.ssid, this.password,
				this.customInfo, this.securityType));
	}
}
