/*
 * Posts the user id, channel, app version and package name, AES-encrypted, to get a session id,
 * then decrypts the reply. On ret 0 it stores the account and session in
 * UserSettingsHolder.DEFAULT, writes accountName and accountPassport to SettingsStore, reports a
 * first registration and marks the account logged in. Whatever ret is, a Bundle with ret, plus
 * sessionId on success, goes out as signal 10005.
 */
package com.velberia.airpurifier.net.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.kinfoc.ChannelUtil;
import com.cm.kinfoc.ReportTracker;
import com.galbemex.app.AppHolder;
import com.galbemex.account.AccountStore;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;
import com.xxx.framework.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionIdRequest extends HttpTask {

	/**
	 * Sent as uid, and on success stored as the account name and the passport.
	 */
	private String userId;
	private String extraId;

	public SessionIdRequest(Context context, String userId, String extraId) {
		super(context);
		this.userId = userId;
		this.extraId = extraId;
	}

	@Override
	protected String getUrl() {
		return "http://i.purifier.example/manage/index.php?r=login/getSid";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", userId);
		data.put("channel", ChannelUtil.getChannel(context));
		AppHolder.getInstance();
		data.put("version", AirPurifierApp.getVersionName());
		data.put("package_name", context.getPackageName());
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		Bundle bundle = new Bundle();
		JSONObject result = new JSONObject(decryptedData);
		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		if (ret == 0) {
			String sessionId = result.getString("data");
			bundle.putString("sessionId", sessionId);
			
			Logger2.info(getClass(), "-------------------------sessionId received");
			
			UserSettingsHolder.DEFAULT.setAccount(userId, userId, sessionId);
			// Read before accountName is written below, so an empty value means no earlier
			// successful login stored one; swapping the order would stop the registration report.
			String accountName = SettingsStore.getInstance().getString("accountName", null);
			if (TextUtils.isEmpty(accountName)) { // first time login
				// report the app registration
				String dataRegister = String.format("uptime=%d&citycode=%s", System
						.currentTimeMillis() / 1000, "000");
				ReportTracker.getInstance().report("lbap_app_register", dataRegister);
			}
			SettingsStore.getInstance().putString("accountName", userId);
			SettingsStore.getInstance().putString("accountPassport", userId);
			
			UserSettingsHolder.DEFAULT.setAccountState(AccountStore.LOGGED_IN);
		}
		// Sent on every parsed reply, failures included; a JSONException from parsing escapes
		// before it.
		sendSignal(TaskSignals.createSignal(10005, getClass().getName(), bundle));
	}
}
