/*
 * Fetches the forecast for one city code in the device's default time zone and forwards the raw
 * response text, unparsed, in a Bundle signal. It sends signal 10012 normally, or signal 10029
 * with the extra orignalCityCode key when originalCity is set.
 */
package com.velberia.airpurifier.task;

import android.content.Context;
import android.os.Bundle;

import com.velberia.airpurifier.model.CityModel;
import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskSignals;

import java.util.TimeZone;

public class ForecastTask extends HttpTask {
	private String did;
	private CityModel originalCity;
	private String cityCode;

	public ForecastTask(Context context, String cityCode) {
		super(context);
		this.cityCode = cityCode;
	}

	@Override
	protected final String getUrl() {
		// The time zone ID, such as Asia/Shanghai, is read each time the URL is built, so the
		// request follows the current default zone.
		return String.format("http://weather.ksmobile.com/api/forecasts?cc=%s&tz=%s&f=%s", cityCode, TimeZone.getDefault().getID(), "liebaoap");
	}

	@Override
	protected final HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected final String getRequestData() {
		return null;
	}

	@Override
	protected final void onResponse(String response) {
		Bundle data = new Bundle();
		data.putString("did", did);
		data.putString("cityCode", cityCode);
		data.putString("weather_info", response);
		if (originalCity == null) {
			sendSignal(TaskSignals.createSignal(10012, getClass().getName(), data));
		} else {
			data.putString("orignalCityCode", originalCity.cityCode);
			sendSignal(TaskSignals.createSignal(10029, getClass().getName(), data));
		}
	}
}
