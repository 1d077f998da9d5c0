/*
 * Creates a schedule entry for a device by posting did, status, hour and weekday, AES-encrypted,
 * to the bare switch route, then sends the decrypted ret as signal 10024.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetScheduleRequest extends ManageRequest {
	
	/**
	 * Unlike UpdateScheduleRequest, no entry id, user or session is sent, only the device.
	 */
	private final String deviceId;
	/**
	 * status, hour and weekday are passed through as strings with no checks here, so their format
	 * is set by the caller.
	 */
	private final String status;
	private final String hour;
	private final String weekday;

	public SetScheduleRequest(Context context, String deviceId, String status, String hour, String weekday) {
		super(context);
		this.deviceId = deviceId;
		this.status = status;
		this.hour = hour;
		this.weekday = weekday;
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=switch";
	}

	@Override
	protected HttpMethod getMethod() {
		// Same POST as the base class.
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("did", deviceId);
		data.put("status", status);
		data.put("hour", hour);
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
		sendSignal(TaskSignals.createSignal(10024, getClass().getName(), bundle));
	}
}
