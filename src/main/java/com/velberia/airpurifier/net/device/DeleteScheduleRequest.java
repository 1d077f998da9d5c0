/*
 * Deletes one schedule entry by its numeric id, posting only that id AES-encrypted to switch/del,
 * and reports the decrypted ret as signal 10025.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteScheduleRequest extends ManageRequest {
	
	/**
	 * Schedule entry id, the same one UpdateScheduleRequest sends; no user or session goes with
	 * it.
	 */
	private final int id;

	public DeleteScheduleRequest(Context context, int id) {
		super(context);
		this.id = id;
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=switch/del";
	}

	@Override
	protected HttpMethod getMethod() {
		// Repeats the POST the base class already uses.
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("id", id);
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		JSONObject result = new JSONObject(decryptedData);
		Bundle bundle = new Bundle();
		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		// A reply missing ret throws JSONException and sends no signal.
		sendSignal(TaskSignals.createSignal(10025, getClass().getName(), bundle));
	}
}
