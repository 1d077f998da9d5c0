/*
 * Fetches a uid with a GET, decrypts the AES reply, stores its data field as accountPassport in
 * SettingsStore, then sends signal 10016 with no payload.
 */
package com.velberia.airpurifier.net.account;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.device.core.SettingsStore;
import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class UidRequest extends HttpTask {

	public UidRequest(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		return "http://i.purifier.example/manage/index.php?r=login/getUid";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getRequestData() {
		// Returns null, as this GET sends no request data.
		return null;
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		
		JSONObject result = new JSONObject(decryptedData);
		Bundle bundle = new Bundle();
		bundle.putInt("ret", result.getInt("ret"));
		// data is read whatever ret is, so a reply without it throws JSONException before the
		// passport is stored or the signal sent.
		final String uid = result.getString("data");
		SettingsStore.getInstance().putString("accountPassport", uid);
		sendSignal(TaskSignals.createSignal(10016, getClass().getName(), null));
	}
}
