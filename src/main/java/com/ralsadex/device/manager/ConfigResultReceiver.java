/*
 * Turns the success and failure broadcasts of a configuration run into a call on the manager's
 * listener. Either action stops the running SmartConfigTask and records status 2 or 3 on the
 * manager. It then reports "1" with the MAC from the intent extra, or "-1" with null.
 */
package com.ralsadex.device.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsadex.smartconfig.SmartConfigTask;

final class ConfigResultReceiver extends BroadcastReceiver {
	final BroadLinkDeviceManager owner;

	ConfigResultReceiver(BroadLinkDeviceManager manager) {
		super();
		this.owner = manager;
	}

	public final void onReceive(Context context, Intent intent) {
		// The listener is read once, so both branches report to the listener that startConfig
		// stored; if it is null, the report is skipped.
		ConfigCallback listener = this.owner.listener;

		if (intent.getAction().equals("com.ralsadex.action_config_sucess")) {

			Log.i(BroadLinkDeviceManager.TAG, "RESULT_SUCESS---------");
			owner.status = 2;
			String str = intent
					.getStringExtra(SmartConfigTask.deviceMacKey);
			if (this.owner.smartConfig != null) {
				Log.i(BroadLinkDeviceManager.TAG, "Stop Config!!!---------");
				this.owner.smartConfig.stop();
			}
			if (listener != null) {
				listener.onResult("1", str);
			}
		} else if (intent.getAction().equals("com.ralsadex.action_config_fail")) {

			owner.status = 3;
			Log.i(BroadLinkDeviceManager.TAG, "RESULT_OVERTIMER---------");
			if (this.owner.smartConfig != null) {
				Log.i(BroadLinkDeviceManager.TAG, "Stop Config!!!---------");
				this.owner.smartConfig.stop();
			}
			if (listener != null) {
				listener.onResult("-1", null);
			}
		}
	}
}
