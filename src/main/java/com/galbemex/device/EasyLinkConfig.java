/*
 * Runs a ConnectSession and relays its events to ConfigHandler. ERROR becomes message 7 and
 * SUCCESS message 6, both carrying arg; TIMEOUT becomes message 8. Any relayed message makes the
 * handler stop the session, and other event IDs are dropped.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galbemex.wifi.DataCallback;
import com.galbemex.wifi.WifiMarker;
import com.alraren.packet.ConnectSession;
import com.alraren.packet.EasyLinkEvent;
import com.alraren.packet.SessionCallback;

public final class EasyLinkConfig implements SessionCallback, WifiMarker {
	private final String TAG = "EasyLinkConfig";

	public EasyLinkConfig(String userName, String deviceUuid, String userKey, int publicBit) {
		// The no-argument Handler binds to the calling thread's Looper, so this constructor must
		// run on a thread that has one.
		handler = new ConfigHandler(this);
		easyLink = new ConnectSession(userName, deviceUuid, userKey, this, publicBit);
	}

	private Handler handler = null;
	/**
	 * Must be set before a SUCCESS event is handled, since message 6 calls it directly.
	 */
	public DataCallback configResultListener = null;
	public ConnectSession easyLink = null; // ftc module
	
	public final void stopEasyLink() {
		Log.i(TAG, "Stop Easylink");
		easyLink.stop();
	}

	@Override
	public final void onEvent(int eventID, Exception e, Object arg) {
		// When e is null, printStackTrace throws NullPointerException. The empty catch swallows
		// it, so the event is still dispatched.
		try{
		    e.printStackTrace();
		}catch(Exception ex){
		    
		}
		if (eventID == EasyLinkEvent.ERROR) {
			Log.i(TAG, "FTC event, error");
			Message errorMsg = new Message();
			errorMsg.what = 7;
			errorMsg.obj = arg;
			handler.sendMessage(errorMsg);
		} else if (eventID == EasyLinkEvent.SUCCESS) {
			Log.i(TAG, "FTC event, success");
			Message successMsg = new Message();
			successMsg.what = 6;
			successMsg.obj = arg;
			handler.sendMessage(successMsg);
		} else if (eventID == EasyLinkEvent.TIMEOUT) {
			Log.i(TAG, "FTC event, timeout");
			handler.sendEmptyMessage(8);
		}

	}

}
