/*
 * Unbinds a device from a user by posting uid, sid, did and pid, AES-encrypted, to userDev/delDev.
 * The decrypted ret is sent in a Bundle as signal 10008; no listener is involved.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteDeviceRequest extends ManageRequest {

	private final String userId;
	private final String sessionId;
	private final String deviceId;
	private final String productId;

	public DeleteDeviceRequest(Context context, String userId, String sessionId, String deviceId, String productId) {
		super(context);
		this.userId = userId;
		this.sessionId = sessionId;
		this.deviceId = deviceId;
		this.productId = productId;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", userId);
		data.put("sid", sessionId);
		data.put("did", deviceId);
		// Unlike adding, pid is always put; JSONObject.put with a null value removes the key, so a
		// null productId simply leaves pid out.
		data.put("pid", productId);

		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected String getUrl() {
		return super.getUrl() + "r=userDev/delDev";
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		JSONObject result = new JSONObject(decryptedData);
		Bundle bundle = new Bundle();

		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		
		// Sent for every ret, so receivers must check ret themselves.
		sendSignal(TaskSignals.createSignal(10008, getClass().getName(), bundle));
	}
}
