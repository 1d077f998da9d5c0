/*
 * Posts uid, did and sid AES-encrypted to fetch a log of indoor and outdoor PM readings, decrypts
 * the reply and turns each entry into an AirQualityChartItemModel. The Bundle always carries ret,
 * and on ret 0 also a parcelable list under list, kept in server order. It is sent as signal 10007
 * with an empty sender name rather than the class name.
 */
package com.velberia.airpurifier.net.account;

import android.content.Context;
import android.os.Bundle;

import com.velberia.airpurifier.model.AirQualityChartItemModel;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.util.AesCrypto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherLogRequest extends HttpTask {
	
	/** Loads the indoor/outdoor PM history shown in the air quality chart. */

	private String userId;
	private String deviceId;
	private String sessionId;

	public WeatherLogRequest(Context context, String userId, String deviceId, String sessionId) {
		super(context);
		this.userId = userId;
		this.deviceId = deviceId;
		this.sessionId = sessionId;
	}

	@Override
	protected String getUrl() {
		return "http://i.purifier.example/manage/index.php?r=index/weatherLog";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected String getRequestData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", userId);
		data.put("did", deviceId);
		data.put("sid", sessionId);
		return AesCrypto.encrypt(data.toString());
	}

	@Override
	protected void onResponse(String responseData) throws JSONException {
		String decryptedData = AesCrypto.decrypt(responseData);
		Bundle bundle = new Bundle();
		ArrayList<AirQualityChartItemModel> dataList = new ArrayList<>();
		JSONObject result = new JSONObject(decryptedData);
		int ret = result.getInt("ret");
		bundle.putInt("ret", ret);
		if (ret == 0) {
			JSONArray dataArray = result.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Each entry must be an object; otherwise the cast throws ClassCastException,
				// which is not a JSONException.
				JSONObject myLog = (JSONObject) dataArray.get(i);
				// indoorPM and outdoorPM arrive as strings and are parsed as floats, e.g. "35.5"
				// becomes 35.5f; a non-numeric value throws NumberFormatException and no list or
				// signal is produced.
				dataList.add(new AirQualityChartItemModel(myLog.getString("date"), 
						Float.parseFloat(myLog.getString("indoorPM")), 
						Float.parseFloat(myLog.getString("outdoorPM"))));
			}
			bundle.putParcelableArrayList("list", dataList);
		} 
		sendSignal(new Signal(10007, "", bundle));
	}
}
