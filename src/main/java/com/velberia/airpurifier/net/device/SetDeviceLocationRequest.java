/*
 * Posts uid, did, sid and a location string, AES-encrypted, to dev/setDevlocal and sends the
 * decrypted ret as signal 10013.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetDeviceLocationRequest extends ManageRequest {
	
	private final String userId;
	private final String deviceId;
	private final String sessionId;
	/**
	 * Sent as a single string, unlike the nested latitude and longitude object of
	 * AddDeviceWithLocationRequest; its format is whatever the caller passes.
	 */
	private final String location;

	public SetDeviceLocationRequest(Context context, String userId, String deviceId, String sessionId, String location) {
		super(context);
		this.userId = userId;
		this.deviceId = deviceId;
		this.sessionId = sessionId;
		this.location = location;
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=dev/setDevlocal";
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", userId);
		data.put("did", deviceId);
		data.put("sid", sessionId);
		// A null location drops the key, since JSONObject.put with null removes the mapping.
		data.put("location", location);
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		JSONObject result = new JSONObject(decryptedData);
		Bundle bundle = new Bundle();
		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		// Sent whatever ret is; a malformed reply throws before it.
		sendSignal(TaskSignals.createSignal(10013, getClass().getName(), bundle));
	}
}
