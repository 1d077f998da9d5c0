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
    public static WeatherManager instance;

    private Map cache;
    private Context context;
    public List listeners;
    private String weatherDescriptions[];
    private final int maxWeatherCode;
    private int weatherIcons[];
    private String alertLevelDescriptions[];
    private final int maxAlertLevel;
    private String alertDescriptions[];
    private final int alertDescriptionCount;

    public WeatherManager(Context context1)
    {
        context = context1;
        ((BaseApplication)context).addListener(this);
        listeners = new ArrayList();
        cache = new HashMap();
        weatherDescriptions = context1.getResources().getStringArray(R.array.array_weather_descriptions);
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

    public final void fetchWeather(String s)
    {
        WeatherInfo weatherinfo = (WeatherInfo)cache.get(s);
        if(weatherinfo == null || System.currentTimeMillis() - weatherinfo.updateTime >= (long)WeatherInfo.CACHE_TIME)
            BaseService.runTask(new WeatherTask(this, context, s, s));
    }

    public final WeatherInfo getWeather(String s)
    {
        return (WeatherInfo)cache.get(s);
    }

    public final WeatherInfo loadWeather(String s)
    {
        fetchWeather(s);
        return getWeather(s);
    }

    public final void removeExpired()
    {
        ArrayList arraylist = new ArrayList();
        for(Iterator iterator = cache.keySet().iterator(); iterator.hasNext();)
        {
            String s = (String)iterator.next();
            if(System.currentTimeMillis() - ((WeatherInfo)cache.get(s)).updateTime > 0x5265c00L)
                arraylist.add(s);
        }

        for(Iterator iterator1 = arraylist.iterator(); iterator1.hasNext();)
        {
            String s1 = (String)iterator1.next();
            cache.remove(s1);
        }
    }

    public final void addListener(WeatherObserver weatherobserver)
    {
        if(weatherobserver == null)
            return;
        synchronized(this)
        {
            listeners.add(weatherobserver);
        }
    }

    private void storeWeather(String s, WeatherInfo weatherinfo)
    {
        WeatherInfo weatherinfo1 = (WeatherInfo)cache.get(s);
        if(weatherinfo1 != null)
        {
            if(weatherinfo.aqi == null)
                weatherinfo.aqi = weatherinfo1.aqi;
            if(weatherinfo.aqiDescribe == null)
                weatherinfo.aqiDescribe = weatherinfo1.aqiDescribe;
            if(weatherinfo.so2 == null)
                weatherinfo.so2 = weatherinfo1.so2;
            if(weatherinfo.pm25 == null)
                weatherinfo.pm25 = weatherinfo1.pm25;
            if(weatherinfo.pm10 == null)
                weatherinfo.pm10 = weatherinfo1.pm10;
            if(weatherinfo.no2 == null)
                weatherinfo.no2 = weatherinfo1.no2;
        }
        cache.put(s, weatherinfo);
        synchronized(this)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
                ((WeatherObserver)iterator.next()).onWeatherUpdated(s, weatherinfo);
        }
    }

    final void notifyWeatherError(String s)
    {
        synchronized(this)
        {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
                ((WeatherObserver)iterator.next()).onWeatherError(s);
        }
    }

    @Override
    public final void onSignal(Signal signal)
    {
        if(signal.code != 10012)
            return;
        Logger2.info(getClass(), "handleSignal API_TASK_GET_WEATHER_INFO");
        String s = signal.message.getString("cityCode");
        String s1 = signal.message.getString("weather_info");
        AirPurifierApp.getInstance();
        String s2 = AirPurifierApp.resolveCityName(s);
        if(TextUtils.isEmpty(s))
        {
            Logger2.error(getClass(), "ERROR: 特殊异常 天气信息CityCode获取失败！");
            return;
        }
        if(TextUtils.isEmpty(s1))
        {
            notifyWeatherError(s);
            return;
        }
        try
        {
            JSONObject jsonobject2 = new JSONObject(s1);
            if(!jsonobject2.has("rc"))
            {
                notifyWeatherError(s);
                return;
            }
            if(jsonobject2.getInt("rc") <= 0)
            {
                notifyWeatherError(s);
                return;
            }
            if(!jsonobject2.has("forecast"))
            {
                notifyWeatherError(s);
                return;
            }
            JSONArray jsonarray = jsonobject2.getJSONObject("forecast").getJSONArray(s);
            if(jsonarray == null || jsonarray.length() <= 0)
            {
                notifyWeatherError(s);
                return;
            }
            WeatherInfo weatherinfo = new WeatherInfo();
            weatherinfo.updateTime = System.currentTimeMillis();
            weatherinfo.rawJson = s1;
            weatherinfo.cityCode = s;
            weatherinfo.cityName = s2;
            weatherinfo.forecasts = new WeatherForecast[jsonarray.length()];
            int k = 0;
            while(k < jsonarray.length())
            {
                String s3;
                int l;
                JSONObject jsonobject5 = jsonarray.getJSONObject(k);
                WeatherForecast weatherforecast = new WeatherForecast();
                weatherinfo.forecasts[k] = weatherforecast;
                weatherforecast.date = jsonobject5.getString("date");
                JSONArray jsonarray1 = jsonobject5.getJSONArray("wc");
                if(jsonarray1.length() == 1)
                {
                    int i = checkWeatherCode(jsonarray1.getInt(0));
                    s3 = weatherDescriptions[i];
                    l = weatherIcons[i];
                } else
                if(jsonarray1.length() > 1)
                {
                    int i1 = checkWeatherCode(jsonarray1.getInt(0));
                    int k1 = checkWeatherCode(jsonarray1.getInt(1));
                    if(i1 != k1)
                        s3 = context.getString(R.string.weather_describe, new Object[] {
                            weatherDescriptions[i1], weatherDescriptions[k1]
                        });
                    else
                        s3 = weatherDescriptions[i1];
                    l = weatherIcons[i1];
                } else
                {
                    s3 = null;
                    Logger2.error(getClass(), "weatherCodeArray 没有信息--无法获取天气信息");
                    l = 0;
                }
                weatherforecast.weather = s3;
                weatherforecast.weatherIcon = l;
                weatherforecast.temperatureHigh = jsonobject5.getInt("th");
                weatherforecast.temperatureLow = jsonobject5.getInt("tl");
                Object obj = jsonobject5.get("tn");
                if(obj instanceof Integer)
                    weatherforecast.temperatureNow = ((Integer)obj).intValue();
                k++;
            }
            if(jsonobject2.has("alert_list"))
            {
                JSONObject jsonobject3 = jsonobject2.getJSONObject("alert_list");
                if(!jsonobject3.has(s))
                {
                    Logger2.debug(getClass(), (new StringBuilder("alert信息cityCode不存在: ")).append(jsonobject2).toString());
                } else
                {
                    JSONArray jsonarray2 = jsonobject3.getJSONArray(s);
                    if(jsonarray2 != null && jsonarray2.length() > 0)
                    {
                        weatherinfo.alerts = new WeatherAlert[jsonarray2.length()];
                        int i2 = 0;
                        while(i2 < jsonarray2.length())
                        {
                            JSONObject jsonobject4 = jsonarray2.getJSONObject(i2);
                            WeatherAlert weatheralert = new WeatherAlert();
                            weatherinfo.alerts[i2] = weatheralert;
                            int l1 = jsonobject4.getInt("al");
                            if(l1 < 0 || l1 > maxAlertLevel)
                            {
                                Logger2.error(getClass(), (new StringBuilder("lgy checkWeatherAlertLevel Error: ")).append(l1).toString());
                                l1 = 0;
                            }
                            weatheralert.level = l1;
                            weatheralert.levelDescribe = alertLevelDescriptions[l1];
                            int j2 = jsonobject4.getInt("at");
                            if(j2 < 0 || j2 >= alertDescriptionCount)
                            {
                                Logger2.error(getClass(), (new StringBuilder("lgy checkWeatherAlertCode Error: ")).append(j2).toString());
                                j2 = 0;
                            }
                            weatheralert.simpleDescribe = alertDescriptions[j2];
                            weatheralert.publishTime = jsonobject4.getString("pt");
                            weatheralert.expiredTime = jsonobject4.getString("et");
                            weatheralert.title = jsonobject4.getString("tt");
                            weatheralert.detailDescribe = jsonobject4.getString("desc");
                            i2++;
                        }
                    }
                }
            } else
            {
                Logger2.debug(getClass(), "无天气警报信息 Alert 不存在");
            }
            if(jsonobject2.has("aqi"))
            {
                JSONObject jsonobject = jsonobject2.getJSONObject("aqi");
                if(jsonobject.has(s))
                {
                    JSONObject jsonobject1 = jsonobject.getJSONObject(s);
                    weatherinfo.aqi = jsonobject1.getString("aqi");
                    weatherinfo.aqiDescribe = jsonobject1.getString("grade");
                    weatherinfo.pm25 = jsonobject1.getString("pm25");
                    weatherinfo.pm10 = jsonobject1.getString("pm10");
                    weatherinfo.no2 = jsonobject1.getString("no2");
                    weatherinfo.so2 = jsonobject1.getString("so2");
                }
            }
            storeWeather(s, weatherinfo);
        }
        catch(JSONException jsonexception)
        {
            (new StringBuilder("json信息解析错误： ")).append(jsonexception.getMessage());
            notifyWeatherError(s);
        }
    }

    private int checkWeatherCode(int i)
    {
        if(i < 0 || i > maxWeatherCode)
        {
            Logger2.error(getClass(), (new StringBuilder("lgy checkWeatherCode Error: ")).append(i).toString());
            i = 0;
        }
        return i;
    }
}
