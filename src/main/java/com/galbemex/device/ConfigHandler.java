/*
 * Runs on the thread whose looper it was built on. Message 6 hands the AckResponse to the owner's
 * result listener. Every message, whatever its code, then stops the owner's session.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;

import com.galbemex.wifi.ConfigStatus;
import com.alraren.packet.AckResponse;

final class ConfigHandler extends Handler {
	final EasyLinkConfig owner;

	ConfigHandler(EasyLinkConfig easyLinkConfig) {
		super();
		this.owner = easyLinkConfig;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			owner.configResultListener.onMessage((AckResponse) msg.obj);
			break;
		case 7:
			int status = ConfigStatus.FAILED;
			break;
		default:
			break;
		}

		owner.stopEasyLink();
	}
}
