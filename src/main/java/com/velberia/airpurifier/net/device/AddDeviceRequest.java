/*
 * Binds a device to a user by posting uid, did, sid and any non-empty optional fields,
 * AES-encrypted, to userDev/addDev. The reply's ret goes both to the optional ResultListener,
 * onSuccess for 0 and onFailure otherwise, and out as signal 10015 in a Bundle. Subclasses reuse
 * the protected fields and override the URL or body, while onResponse is final so every subclass
 * reports results the same way.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceRequest extends ManageRequest {
	
	protected final String userId;
	protected final String deviceId;
	protected final String sessionId;

	/**
	 * These four optional fields are sent only when non-empty; null and empty values are both left
	 * out of the JSON.
	 */
	protected final String password;
	protected final String deviceName;
	protected final String validateKey;
	protected final String productId;

	public AddDeviceRequest(Context context, String userId, String deviceId, String sessionId, String password,
			String deviceName, String validateKey, String productId) {
		super(context);
		this.userId = userId;
		this.deviceId = deviceId;
		this.sessionId = sessionId;
		this.password = password;
		this.deviceName = deviceName;
		this.validateKey = validateKey;
		this.productId = productId;
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=userDev/addDev";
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
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected final void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		JSONObject result = new JSONObject(decryptedData);
		Bundle bundle = new Bundle();

		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		// The listener is notified before the signal is sent; without one, only the signal reports
		// the result.
		if(listener != null) {
			if(ret == 0) {
				listener.onSuccess();
			} else {
				Logger2.error(getClass(), "---------------------------------" + result);
				listener.onFailure();
			}
		}
		
		sendSignal(TaskSignals.createSignal(10015, getClass().getName(), bundle));
	}

	/**
	 * Set only by the listener constructor; the plain constructor leaves it null.
	 */
	private ResultListener listener = null;
	public AddDeviceRequest(ResultListener listener, Context context, String userId, String deviceId, String sessionId, String password,
			String deviceName, String validateKey, String productId) {
		this(context, userId, deviceId, sessionId, password, deviceName, validateKey, productId);
		this.listener = listener;
	}
		
}
