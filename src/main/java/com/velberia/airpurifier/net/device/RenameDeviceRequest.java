/*
 * Renames a bound device by reusing AddDeviceRequest's fields, listener handling and final
 * onResponse, but with the full userDev/setUserdevname URL. It therefore reports through the
 * listener and signal 10015, the same signal as adding a device.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.xxx.framework.util.AesCrypto;

public final class RenameDeviceRequest extends AddDeviceRequest {

	@Override
	protected String getUrl() {
		return "http://i.purifier.example/manage/index.php?r=userDev/setUserdevname";
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", userId);
		data.put("did", deviceId);
		data.put("sid", sessionId);
		if (!TextUtils.isEmpty(password)) {
			data.put("pwd", password);
		}
		if (!TextUtils.isEmpty(deviceName)) {
			data.put("name", deviceName);
		}
		if (!TextUtils.isEmpty(validateKey)) {
			data.put("validate_key", validateKey);
		}
		if (!TextUtils.isEmpty(productId)) {
			data.put("pid", productId);
		}
		// Logs the new name at debug level before the body is encrypted.
		Log.d("http", "set name: " + deviceName);
		return AesCrypto.encrypt(data.toString());
	}

	private ResultListener listener = null;

	public RenameDeviceRequest(ResultListener listener, Context context, String userId, String deviceId, String sessionId, String password,
							   String deviceName, String validateKey, String productId) {
		// The parent's listener is the one its onResponse calls.
		super(listener, context, userId, deviceId, sessionId, password, deviceName, validateKey, productId);
		this.listener = listener;
	}
}
