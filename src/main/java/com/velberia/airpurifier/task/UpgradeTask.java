/*
 * Checks for an app upgrade by sending the current version, channel, system type, OS release and
 * mobile type, then packs the reply into a Bundle sent as signal 10009. getMethod decides the
 * request shape: for GET, getUrl appends getRequestData's query string to the URL, while for POST
 * the same fields become a JSON body. The Bundle holds manual, ret and the raw response, plus the
 * upgrade details when ret is 0 or msg.error otherwise.
 */
package com.velberia.airpurifier.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskSignals;

public final class UpgradeTask extends HttpTask{
	private final String currentVersion;
	private final int channel;
	private final String systemType;
	private final String systemVersion;
	private final String mobileType;
	private final boolean manual;
	public UpgradeTask(Context context, String currentVersion, int channel, String systemType, String mobileType, boolean manual) {
		super(context);
		this.currentVersion = currentVersion;
		this.channel = channel;
		this.systemType = systemType;
		// The OS release is read from Build when the task is created and is not passed in by the
		// caller.
		this.systemVersion = Build.VERSION.RELEASE;
		this.mobileType = mobileType;
		this.manual = manual;
	}
	@Override
	protected String getUrl() throws JSONException {
		// getUrl calls getRequestData, so both must use the same getMethod result to avoid sending
		// the fields twice or not at all.
		return HttpMethod.GET == getMethod() ? "http://ap.liebao.cn/upgrade/index.php?" + getRequestData() : "http://ap.liebao.cn/upgrade/index.php";
	}
	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}
	@Override
	protected String getRequestData() throws JSONException {
		String requestData;
		if (HttpMethod.POST == getMethod()) {
			JSONObject object = new JSONObject();
			object.put("current_version", this.currentVersion);
			object.put("channel", this.channel);
			object.put("system_type", this.systemType);
			object.put("system_version", this.systemVersion);
			object.put("mobile_type", this.mobileType);
			requestData = object.toString();
		} else {
			// Example: version 2.1, channel 5, system type Android, release 13 and mobile type X1
			// give
			// current_version=2.1&channel=5&system_type=Android&system_version=13&mobile_type=X1.
			requestData = String.format("current_version=%s&channel=%d&system_type=%s&system_version=%s&mobile_type=%s", 
						this.currentVersion, this.channel, this.systemType, this.systemVersion, this.mobileType);
		}
		return requestData;
	}
	@Override
	@SuppressWarnings("deprecation")
	protected void onResponse(String response) throws JSONException {
		Bundle data = new Bundle();
		JSONObject result = new JSONObject(response);
		int ret = result.getInt("ret");
		// Copied from the constructor so receivers of signal 10009 get it together with the
		// result.
		data.putBoolean("manual", this.manual);
		data.putInt("ret", ret);
		if (ret == 0) {
			JSONObject upgradeInfo = result.getJSONObject("data");
			data.putInt("type", upgradeInfo.getInt("type"));
			data.putString("url", upgradeInfo.getString("url"));
			data.putString("md5", upgradeInfo.getString("md5"));
			data.putString("version", upgradeInfo.getString("version"));
			data.putString("desc", upgradeInfo.getString("desc"));
		} else {
			// On failure, the error text is expected under msg.error; if msg is missing,
			// getJSONObject throws before any signal is sent.
			JSONObject msg = result.getJSONObject("msg");
			data.putString("error", msg.getString("error"));
		}
		data.putString("result", response);
		sendSignal(TaskSignals.createSignal(10009, getClass().getName(), data));
	}
}
