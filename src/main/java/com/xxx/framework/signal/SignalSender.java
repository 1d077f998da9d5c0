/*
 * Puts a Signal in the "signal" extra of an intent with a fixed action and sends it through
 * LocalBroadcastManager, so it stays inside this app's process.
 */
package com.xxx.framework.signal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class SignalSender {

	public static void send(Context context, Signal s){
		Intent intent = new Intent();
		intent.setAction("com.example.INTENT_FILTER");
		intent.putExtra("signal", s);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
