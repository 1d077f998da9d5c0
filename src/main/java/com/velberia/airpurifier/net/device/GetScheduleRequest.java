/*
 * Fetches a device's schedule entries for a user from switch/GetInfo, posting uid and did
 * AES-encrypted. The Bundle sent as signal 10023 always holds ret, and on ret 0 a string array
 * under data.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetScheduleRequest extends ManageRequest {
	
	private final String userId;
	/**
	 * No session id is sent, unlike the device binding requests.
	 */
	private final String deviceId;

	public GetScheduleRequest(Context context, String userId, String deviceId) {
		super(context);
		this.userId = userId;
		this.deviceId = deviceId;
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=switch/GetInfo";
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", userId);
		data.put("did", deviceId);
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		JSONObject result = new JSONObject(decryptedData);
		Bundle bundle = new Bundle();
		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		if(ret == 0) {
			// Entries are copied in server order into an array of exactly the reply's length; an
			// empty array still yields an empty data entry.
			JSONArray dataArray = result.getJSONArray("data");
			String[] data = new String[dataArray.length()];
			for(int i = 0; i < dataArray.length(); i++) {
				data[i] = dataArray.getString(i);
			}
			bundle.putStringArray("data", data);
		}
		sendSignal(TaskSignals.createSignal(10023, getClass().getName(), bundle));
	}
}
