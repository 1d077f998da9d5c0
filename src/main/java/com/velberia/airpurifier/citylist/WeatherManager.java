/*
 * Keeps an in-memory cache of WeatherInfo per city code and tells registered WeatherObserver
 * instances when a city's weather arrives or fails. fetchWeather starts a WeatherTask only when
 * the entry is missing or older than CACHE_TIME. Parsed data arrives through onSignal, which is
 * registered with the application in the constructor and reads the city code and response JSON
 * from the signal. Any missing or invalid part of the response is reported as onWeatherError,
 * while a good one is stored through storeWeather and sent to every observer. Codes from the
 * response index string and icon arrays loaded from resources and are clamped to 0 when out of
 * range.
 */
package com.velberia.airpurifier.citylist;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.service.BaseService;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherManager
    implements SignalReceiver
{
    /**
     * Public static slot; nothing in this class assigns it.
     */
    public static WeatherManager instance;

    /**
     * Maps city code to its latest WeatherInfo; entries are replaced on each successful parse and
     * removed only by removeExpired.
     */
    private Map cache;
    private Context context;
    public List listeners;
    private String weatherDescriptions[];
    /**
     * Highest valid weather code, one less than the number of description strings;
     * checkWeatherCode clamps against it.
     */
    private final int maxWeatherCode;
    private int weatherIcons[];
    private String alertLevelDescriptions[];
    private final int maxAlertLevel;
    private String alertDescriptions[];
    /**
     * Alert types are valid from 0 to this count minus one, so the check below uses >= here but >
     * for the level maximum.
     */
    private final int alertDescriptionCount;

    /**
     * The context must be a BaseApplication, because the cast used to register for signals fails
     * otherwise.
     */
    public WeatherManager(Context context1)
    {
        context = context1;
        ((BaseApplication)context).addListener(this);
        listeners = new ArrayList();
        cache = new HashMap();
        weatherDescriptions = context1.getResources().getStringArray(R.array.array_weather_descriptions);
        // For example, with 10 description strings the codes 0 to 9 are accepted.
        maxWeatherCode = weatherDescriptions.length - 1;
        TypedArray typedarray = context1.getResources().obtainTypedArray(R.array.array_weather_icon);
        weatherIcons = new int[typedarray.length()];
        for(int i = 0; i < typedarray.length(); i++)
            weatherIcons[i] = typedarray.getResourceId(i, -1);

        alertLevelDescriptions = context1.getResources().getStringArray(R.array.array_weather_alert_level_describe);
        maxAlertLevel = alertLevelDescriptions.length - 1;
        alertDescriptions = context1.getResources().getStringArray(R.array.array_weather_alert_describe);
        alertDescriptionCount = alertDescriptions.length;
    }

    public final void fetchWeather(String cityCode)
    {
        WeatherInfo weatherinfo = (WeatherInfo)cache.get(cityCode);
        // With CACHE_TIME = 600000, an entry 599999 ms old is reused and one 600000 ms old
        // triggers a new task; with CACHE_TIME = 0 the condition always holds.
        if(weatherinfo == null || System.currentTimeMillis() - weatherinfo.updateTime >= (long)WeatherInfo.CACHE_TIME)
            BaseService.runTask(new WeatherTask(this, context, cityCode, cityCode));
    }

    public final WeatherInfo getWeather(String cityCode)
    {
        // Returns the entry as stored, even if it is older than CACHE_TIME, or null if none
        // exists.
        return (WeatherInfo)cache.get(cityCode);
    }

    /**
     * Returns whatever is cached once fetchWeather returns; data from a newly started task is
     * delivered through storeWeather and the observers.
     */
    public final WeatherInfo loadWeather(String cityCode)
    {
        fetchWeather(cityCode);
        return getWeather(cityCode);
    }

    /**
     * Expired keys are collected first and removed in a second pass, so the key set is not changed
     * while it is being iterated.
     */
    public final void removeExpired()
    {
        ArrayList expired = new ArrayList();
        for(Iterator iterator = cache.keySet().iterator(); iterator.hasNext();)
        {
            String cityCode = (String)iterator.next();
            // The age limit here is the fixed 0x5265c00 ms, independent of CACHE_TIME.
            if(System.currentTimeMillis() - ((WeatherInfo)cache.get(cityCode)).updateTime > 0x5265c00L)
                expired.add(cityCode);
        }

        for(Iterator iterator1 = expired.iterator(); iterator1.hasNext();)
        {
            String cityCode = (String)iterator1.next();
            cache.remove(cityCode);
        }
    }

    /**
     * Null observers are ignored; the same observer added twice is notified twice.
     */
    public final void addListener(WeatherObserver weatherobserver)
    {
        if(weatherobserver == null)
            return;
        // The observer list is guarded by this object's monitor, the same lock held while
        // notifying.
        synchronized(this)
        {
            listeners.add(weatherobserver);
        }
    }

    /**
     * Caches the new info and then notifies observers while holding the lock.
     */
    private void storeWeather(String cityCode, WeatherInfo weatherinfo)
    {
        WeatherInfo cached = (WeatherInfo)cache.get(cityCode);
        // Air-quality fields that the new response lacked are copied from the previous entry. For
        // example, a new aqi of null with a cached "42" keeps "42", while the forecasts are always
        // replaced.
        if(cached != null)
        {
            if(weatherinfo.aqi == null)
                weatherinfo.aqi = cached.aqi;
            if(weatherinfo.aqiDescribe == null)
                weatherinfo.aqiDescribe = cached.aqiDescribe;
            if(weatherinfo.so2 == null)
                weatherinfo.so2 = cached.so2;
            if(weatherinfo.pm25 == null)
                weatherinfo.pm25 = cached.pm25;
            if(weatherinfo.pm10 == null)
                weatherinfo.pm10 = cached.pm10;
            if(weatherinfo.no2 == null)
                weatherinfo.no2 = cached.no2;
        }
        // The entry is stored before observers are told, so a getWeather call from inside a
        // callback sees the new data.
        cache.put(cityCode, weatherinfo);
        synchronized(this)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
                ((WeatherObserver)iterator.next()).onWeatherUpdated(cityCode, weatherinfo);
        }
    }

    /**
     * Package-visible so WeatherTask can report task failures through the same observer path as
     * parse failures.
     */
    final void notifyWeatherError(String cityCode)
    {
        synchronized(this)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
                ((WeatherObserver)iterator.next()).onWeatherError(cityCode);
        }
    }

    /**
     * Handles only signal code 10012, which carries the city code and the raw weather JSON, and
     * turns it into either a stored WeatherInfo or an error notification.
     */
    @Override
    public final void onSignal(Signal signal)
    {
        if(signal.code != 10012)
            return;
        Logger2.info(getClass(), "handleSignal API_TASK_GET_WEATHER_INFO");
        String cityCode = signal.message.getString("cityCode");
        String weatherJson = signal.message.getString("weather_info");
        AirPurifierApp.getInstance();
        String cityName = AirPurifierApp.resolveCityName(cityCode);
        // Without a city code there is no key to report against, so the error is only logged and
        // observers hear nothing.
        if(TextUtils.isEmpty(cityCode))
        {
            Logger2.error(getClass(), "ERROR: 特殊异常 天气信息CityCode获取失败！");
            return;
        }
        // An empty body, a missing or non-positive "rc", or no forecast all end in onWeatherError
        // for this city.
        if(TextUtils.isEmpty(weatherJson))
        {
            notifyWeatherError(cityCode);
            return;
        }
        try
        {
            JSONObject root = new JSONObject(weatherJson);
            if(!root.has("rc"))
            {
                notifyWeatherError(cityCode);
                return;
            }
            if(root.getInt("rc") <= 0)
            {
                notifyWeatherError(cityCode);
                return;
            }
            if(!root.has("forecast"))
            {
                notifyWeatherError(cityCode);
                return;
            }
            // The forecast is keyed by city code; a missing key throws JSONException, which the
            // catch below turns into an error notification.
            JSONArray forecastList = root.getJSONObject("forecast").getJSONArray(cityCode);
            if(forecastList == null || forecastList.length() <= 0)
            {
                notifyWeatherError(cityCode);
                return;
            }
            // updateTime is set at parse time, which starts the CACHE_TIME and removeExpired
            // clocks.
            WeatherInfo weatherinfo = new WeatherInfo();
            weatherinfo.updateTime = System.currentTimeMillis();
            weatherinfo.rawJson = weatherJson;
            weatherinfo.cityCode = cityCode;
            weatherinfo.cityName = cityName;
            weatherinfo.forecasts = new WeatherForecast[forecastList.length()];
            int day = 0;
            // Forecast slots are filled in response order, so forecasts[0] is the first day the
            // response lists.
            while(day < forecastList.length())
            {
                String description;
                int icon;
                JSONObject forecastJson = forecastList.getJSONObject(day);
                WeatherForecast weatherforecast = new WeatherForecast();
                weatherinfo.forecasts[day] = weatherforecast;
                weatherforecast.date = forecastJson.getString("date");
                JSONArray weatherCodes = forecastJson.getJSONArray("wc");
                // One code gives its own description; two differing codes are joined through the
                // weather_describe format string with the icon taken from the first, for example
                // [3, 7] gives the descriptions for 3 and 7 joined with icon 3, while [3, 3] gives
                // just description 3.
                if(weatherCodes.length() == 1)
                {
                    int code = checkWeatherCode(weatherCodes.getInt(0));
                    description = weatherDescriptions[code];
                    icon = weatherIcons[code];
                } else
                if(weatherCodes.length() > 1)
                {
                    int firstCode = checkWeatherCode(weatherCodes.getInt(0));
                    int secondCode = checkWeatherCode(weatherCodes.getInt(1));
                    if(firstCode != secondCode)
                        description = context.getString(R.string.weather_describe, new Object[] {
                            weatherDescriptions[firstCode], weatherDescriptions[secondCode]
                        });
                    else
                        description = weatherDescriptions[firstCode];
                    icon = weatherIcons[firstCode];
                } else
                {
                    // An empty code array leaves weather null and icon 0 for that day, but parsing
                    // continues.
                    description = null;
                    Logger2.error(getClass(), "weatherCodeArray 没有信息--无法获取天气信息");
                    icon = 0;
                }
                weatherforecast.weather = description;
                weatherforecast.weatherIcon = icon;
                weatherforecast.temperatureHigh = forecastJson.getInt("th");
                weatherforecast.temperatureLow = forecastJson.getInt("tl");
                // "tn" must be present (get throws otherwise), but only an Integer value replaces
                // the -274 default; other types leave it unchanged.
                Object now = forecastJson.get("tn");
                if(now instanceof Integer)
                    weatherforecast.temperatureNow = ((Integer)now).intValue();
                day++;
            }
            // Alerts are optional: a missing alert_list, a missing city key or an empty array all
            // leave alerts null without raising an error.
            if(root.has("alert_list"))
            {
                JSONObject alertList = root.getJSONObject("alert_list");
                if(!alertList.has(cityCode))
                {
                    Logger2.debug(getClass(), (new StringBuilder("alert信息cityCode不存在: ")).append(root).toString());
                } else
                {
                    JSONArray alertArray = alertList.getJSONArray(cityCode);
                    if(alertArray != null && alertArray.length() > 0)
                    {
                        weatherinfo.alerts = new WeatherAlert[alertArray.length()];
                        int index = 0;
                        while(index < alertArray.length())
                        {
                            JSONObject alertJson = alertArray.getJSONObject(index);
                            WeatherAlert weatheralert = new WeatherAlert();
                            weatherinfo.alerts[index] = weatheralert;
                            int level = alertJson.getInt("al");
                            // Out-of-range levels fall back to 0; for example, with 5 level
                            // strings the maximum is 4, so a level of 5 becomes 0.
                            if(level < 0 || level > maxAlertLevel)
                            {
                                Logger2.error(getClass(), (new StringBuilder("lgy checkWeatherAlertLevel Error: ")).append(level).toString());
                                level = 0;
                            }
                            weatheralert.level = level;
                            weatheralert.levelDescribe = alertLevelDescriptions[level];
                            int alertType = alertJson.getInt("at");
                            // Out-of-range alert types also fall back to 0 so the array lookup
                            // below stays in bounds.
                            if(alertType < 0 || alertType >= alertDescriptionCount)
                            {
                                Logger2.error(getClass(), (new StringBuilder("lgy checkWeatherAlertCode Error: ")).append(alertType).toString());
                                alertType = 0;
                            }
                            weatheralert.simpleDescribe = alertDescriptions[alertType];
                            weatheralert.publishTime = alertJson.getString("pt");
                            weatheralert.expiredTime = alertJson.getString("et");
                            weatheralert.title = alertJson.getString("tt");
                            weatheralert.detailDescribe = alertJson.getString("desc");
                            index++;
                        }
                    }
                }
            } else
            {
                Logger2.debug(getClass(), "无天气警报信息 Alert 不存在");
            }
            // Air quality is optional; when absent, the fields stay null and storeWeather may copy
            // them from the previous entry.
            if(root.has("aqi"))
            {
                JSONObject aqiList = root.getJSONObject("aqi");
                if(aqiList.has(cityCode))
                {
                    JSONObject cityAqi = aqiList.getJSONObject(cityCode);
                    weatherinfo.aqi = cityAqi.getString("aqi");
                    weatherinfo.aqiDescribe = cityAqi.getString("grade");
                    weatherinfo.pm25 = cityAqi.getString("pm25");
                    weatherinfo.pm10 = cityAqi.getString("pm10");
                    weatherinfo.no2 = cityAqi.getString("no2");
                    weatherinfo.so2 = cityAqi.getString("so2");
                }
            }
            // Reached only when every required field parsed, so observers never receive a partly
            // built WeatherInfo.
            storeWeather(cityCode, weatherinfo);
        }
        catch(JSONException e)
        {
            (new StringBuilder("json信息解析错误： ")).append(e.getMessage());
            notifyWeatherError(cityCode);
        }
    }

    /**
     * Clamps a weather code to index 0 when it is outside 0..maxWeatherCode; for example, with
     * maxWeatherCode 9 a code of 12 becomes 0 and is logged.
     */
    private int checkWeatherCode(int code)
    {
        if(code < 0 || code > maxWeatherCode)
        {
            Logger2.error(getClass(), (new StringBuilder("lgy checkWeatherCode Error: ")).append(code).toString());
            code = 0;
        }
        return code;
    }
}
