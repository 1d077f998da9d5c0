/*
 * Decrypts cloud replies into a result Bundle and lets subclasses announce them app-wide through
 * an optional signal.
 */
package com.galbemex.cloud.api;

import android.os.Bundle;
import android.os.Handler;

import com.cm.base.log.CmLogger;
import com.galbemex.app.AppHolder;
import com.galbemex.cloud.CloudRequest;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

/** 远程设备请求 */
public class DeviceApiRequest extends CloudRequest {

	public DeviceApiRequest(Handler handler, int requestType) {
		super(handler, requestType);
	}

	@Override
	public final Bundle parseResponse(String response) {
		String data = AesCrypto.decrypt(response);
		CmLogger.debug("CloudDeviceApi", "decrypt: " + data);
		Bundle b = new Bundle();
		b.putInt("funcType", super.getRequestType());

		try {
			JSONObject json = new JSONObject(data);
			// result is true only when ret is 0. If the reply is not JSON or lacks ret, no result
			// key is stored, but the decrypted text is still added below.
			if (json.getInt("ret") == 0) {
				b.putBoolean("result", true);
			} else {
				b.putBoolean("result", false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		b.putString("response", data);
		Signal s = buildCallback(b);
		if (s != null) {
			SignalSender.send(AppHolder.getInstance().app, s);
		}
		return b;
	}

	/**
	 * Returns null by default. A subclass may add to the same Bundle that the handler later
	 * receives.
	 */
	protected Signal buildCallback(Bundle bundle) {
		return null;
	}

	@Override
	public String getUrl() {
		return super.getUrl();
	}

}
