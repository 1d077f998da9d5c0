/*
 * Requests the device list for a user and session as type 3; run() hands the parsed result to the
 * handler as message 7.
 */
package com.galbemex.cloud.api;

import android.os.Handler;

import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDeviceRequest extends DeviceApiRequest {
	private final String uid;
	private final String sid;

	public UserDeviceRequest(Handler handler, String uid, String sid) {
		super(handler, 3);
		this.uid = uid;
		this.sid = sid;
	}

	@Override
	public final String getUrl() {
		return super.getUrl() + "r=userDev/getDev";
	}

	/**
	 * Only uid and sid are sent, encrypted as one JSON string.
	 */
	@Override
	public final String buildBody() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", uid);
		data.put("sid", sid);

		String body = AesCrypto.encrypt(data.toString());
		return body;
	}

}
