/*
 * Resolves a latitude/longitude pair to a city through a GET request and stores the first match in
 * SettingsStore: its g, c, x and cc fields plus the update time. It then sends signal 10018, whose
 * Bundle carries the city code that was stored before this update, so receivers can compare the
 * old and new codes. A reply with a nonzero errno or an empty data array only logs a warning and
 * changes nothing.
 */
package com.velberia.airpurifier.task;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.device.core.SettingsStore;
import com.cm.base.log.CmLogger;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;
import com.xxx.framework.task.TaskSignals;

/**
 * 获取城市信息的API
 */

public final class LocateCityTask extends HttpTask {
    private double longitude;
    private double latitude;

    public LocateCityTask(Context context, double latitude, double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected String getUrl() {
        // The default locale is upper-cased and sent as both locale and lang, so en_US goes out as
        // EN_US in each parameter.
        return "http://weather.ksmobile.com/api/city/locate?"
                + "lat=" + Double.toString(this.latitude)
                + "&lng=" + Double.toString(this.longitude)
                + "&locale=" + Locale.getDefault().toString().toUpperCase()
                + "&tz=" + TimeZone.getDefault().getID()
                + "&f=liebaoap"
                + "&lang=" + Locale.getDefault().toString().toUpperCase();
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getRequestData() {
        return null;
    }

    @Override
    protected void onResponse(String response) throws JSONException {
        CmLogger.warn("BaiduLocationApiDem", "taskGetCityCode" + response);
        JSONObject jobj = new JSONObject(response);

        if (Integer.parseInt(jobj.getString("errno")) == 0) {
            JSONArray data = jobj.getJSONArray("data");
            if (data.length() > 0) {
                // Only the first entry is used; any further matches are ignored.
                JSONObject city = data.getJSONObject(0);
                SettingsStore.getInstance().putString("location_g", city.getString("g"));
                SettingsStore.getInstance().putString("location_c", city.getString("c"));
                SettingsStore.getInstance().putString("location_x", city.getString("x"));
                // Written through prefs.edit() with apply(), which queues the write
                // asynchronously; the value is epoch milliseconds.
                SettingsStore.getInstance().prefs.edit().putLong("last_citycode_update_time_long",
                        System.currentTimeMillis()).apply();

                String location = city.getString("cc");
                // The previous code must be read before the put below overwrites it; when nothing
                // was stored yet, the Bundle gets an empty string.
                String old_location = SettingsStore.getInstance().getString("location_cc", "");
                SettingsStore.getInstance().putString("location_cc", location);

                Bundle b = new Bundle();
                b.putString("oldcitycode", old_location);

                sendSignal(TaskSignals.createSignal(10018, this
                        .getClass().getName(), b));
                CmLogger.warn("BaiduLocationApiDem", "location = " + location
                        + " old_location = " + old_location);
            } else {
                CmLogger.warn("BaiduLocationApiDem", "No city info get ");
            }

        } else {
            CmLogger.warn("BaiduLocationApiDem", "Get City code failed");
        }
    }
}
