/*
 * Parsed weather for one city: forecasts, optional alerts, air-quality readings and the raw JSON,
 * stamped with the time it was parsed. WeatherManager compares updateTime against CACHE_TIME to
 * decide whether to fetch again. The class also provides a debug string that lists every forecast
 * and alert.
 */
package com.velberia.airpurifier.citylist;

import com.xxx.framework.util.Logger2;

public final class WeatherInfo
{

    /**
     * Refresh interval in milliseconds, fixed at class load: 0 when debug logging is enabled, so
     * every fetch request runs, and otherwise 600000.
     */
    public static final int CACHE_TIME;
    public String cityCode;
    public String cityName;
    public WeatherForecast forecasts[];
    public WeatherAlert alerts[];
    public String aqi;
    public String aqiDescribe;
    public String pm10;
    public String pm25;
    public String so2;
    public String no2;
    /**
     * The full response text this object was parsed from.
     */
    public String rawJson;
    /**
     * Set by WeatherManager at parse time and used both for the refresh check and for
     * removeExpired.
     */
    long updateTime;

    public WeatherInfo()
    {
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder("\n--------------------------------");
        stringbuilder.append("\ncityCode: ").append(cityCode).append("\ncityName: ").append(cityName).append("\naqi: ").append(aqi).append("\naqiDescribe: ").append(aqiDescribe).append("\npm10: ").append(pm10).append("\npm25: ").append(pm25).append("\nso2: ").append(so2).append("\nno2: ").append(no2);
        // Forecasts and alerts are appended only when present; alerts stay null when the response
        // had none for the city.
        if(forecasts != null)
        {
            WeatherForecast aforecast[] = forecasts;
            int i = aforecast.length;
            for(int j = 0; j < i; j++)
            {
                WeatherForecast weatherforecast = aforecast[j];
                stringbuilder.append("\n--weather--").append(weatherforecast.toString());
            }

        }
        if(alerts != null)
        {
            WeatherAlert aweatheralert[] = alerts;
            int k = aweatheralert.length;
            for(int i1 = 0; i1 < k; i1++)
            {
                WeatherAlert weatheralert = aweatheralert[i1];
                stringbuilder.append("\n--alert--").append(weatheralert.toString());
            }

        }
        stringbuilder.append("--------------------------------");
        return stringbuilder.toString();
    }

    /**
     * Logger2.isDebugEnabled is read once when the class loads, so changing the log level later
     * does not change CACHE_TIME.
     */
    static 
    {
        int i;
        if(Logger2.isDebugEnabled())
            i = 0;
        else
            i = 600000;
        CACHE_TIME = i;
    }
}
