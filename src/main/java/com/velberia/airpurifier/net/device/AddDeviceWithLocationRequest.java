/*
 * Adds a device like its parent but also sends a nested location object, so it keeps the parent's
 * URL, listener handling and signal 10015. The body rebuilds the same uid, did, sid and optional
 * fields, then appends location.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;
import android.text.TextUtils;

import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddDeviceWithLocationRequest extends AddDeviceRequest {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String cityCode;
	private ResultListener listener2 = null;

	public AddDeviceWithLocationRequest(ResultListener listener, Context context, String userId, String deviceId,
						String sessionId, String password, String deviceName, String validateKey, String productId, double latitude,
						double longitude, String city, String cityCode) {
		super(listener, context, userId, deviceId, sessionId, password, deviceName, validateKey, productId);
		listener2 = listener;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", userId);
		data.put("did", deviceId);
		data.put("sid", sessionId);
		if (!TextUtils.isEmpty(password)) {
			data.put("pwd", password);
		}
		if (!TextUtils.isEmpty(deviceName)) {
			data.put("name", deviceName);
		}
		if (!TextUtils.isEmpty(validateKey)) {
			data.put("validate_key", validateKey);
		}
		if (!TextUtils.isEmpty(productId)) {
			data.put("pid", productId);
		}
		// latitude and longitude are always included, even 0.0, since doubles cannot be absent,
		// and a NaN or infinite value makes put throw JSONException. city and city_code join only
		// when non-empty, e.g. empty city with a cityCode gives latitude, longitude and city_code.
		JSONObject location = new JSONObject();
		location.put("latitude", latitude);
		location.put("longitude", longitude);
		if (!TextUtils.isEmpty(city)) {
			location.put("city", city);
		}
		if (!TextUtils.isEmpty(cityCode)) {
			location.put("city_code", cityCode);
		}
		data.put("location", location);
		return AesCrypto.encrypt(data.toString());
	}
}
