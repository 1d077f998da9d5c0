package com.ralsadex.device.manager;

import android.content.Context;

final class ConfigStarter implements Runnable {
	private final String securityType;
	private final String ssid;
	private final String password;
	private final String customInfo;
	private final Context context;
	final BroadLinkDeviceManager owner;

	ConfigStarter(BroadLinkDeviceManager manager, Context arg2, String arg3, String arg4, String arg5,
			String arg6) {
		super();
		this.owner = manager;
		this.context = arg2;
		this.ssid = arg3;
		this.password = arg4;
		this.customInfo = arg5;
		this.securityType = arg6;
	}

	/**
	 * Hands the start over to the manager's handler thread, where registerReceiver and the timer
	 * setup run.
	 */
	public final void run() {
		this.owner.handler.post(new ConfigStartTask(this, this.context, this.ssid, this.password,
				this.customInfo, this.securityType));
	}
}
