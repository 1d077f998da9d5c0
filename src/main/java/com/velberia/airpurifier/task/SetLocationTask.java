/*
 * Reports a user's location string to the management server as an AES-encrypted JSON POST of uid
 * and location. It uses the base URL from ManageRequest with the setLocation route appended to it.
 * The decrypted reply is only logged at debug level, and no signal or callback is sent.
 */
package com.velberia.airpurifier.task;

import android.content.Context;

import com.velberia.airpurifier.net.device.ManageRequest;
import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报用户的位置
 */
public class SetLocationTask extends ManageRequest {
	private String uid;
	private String location;

	public SetLocationTask(Context context, String uid, String location) {
		super(context);
		this.uid = uid;
		this.location = location;
	}

	@Override
	protected final String getUrl() {
		return super.getUrl() + "r=index/setLocation";
	}

	@Override
	protected final HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected final String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", uid);
		data.put("location", location);
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected void onResponse(String response) throws JSONException {
		response = AesCrypto.decrypt(response);
		Logger2.debug(getClass(), response);
	}
}
