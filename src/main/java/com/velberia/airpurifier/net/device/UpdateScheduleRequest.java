/*
 * Changes an existing schedule entry, sending its id along with did, status, hour and weekday
 * AES-encrypted to switch/up; the decrypted ret goes out as signal 10027.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateScheduleRequest extends ManageRequest {
	
	/**
	 * Identifies the entry, the same id DeleteScheduleRequest takes; it is put as a JSON number,
	 * the other fields as strings.
	 */
	private final int id;
	private final String deviceId;
	private final String status;
	private final String hour;
	private final String weekday;

	public UpdateScheduleRequest(Context context, int id, String deviceId, String status, String hour, String weekday) {
		super(context);
		this.id = id;
		this.deviceId = deviceId;
		this.status = status;
		this.hour = hour;
		this.weekday = weekday;
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=switch/up";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("id", id);
		data.put("did", deviceId);
		data.put("status", status);
		data.put("hour", hour);
		// A null among status, hour and weekday drops that key, because JSONObject.put with null
		// removes the mapping.
		data.put("weekday", weekday);
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		JSONObject result = new JSONObject(decryptedData);
		Bundle bundle = new Bundle();
		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		// Sent for any ret; receivers read ret from the Bundle.
		sendSignal(TaskSignals.createSignal(10027, getClass().getName(), bundle));
	}
}
