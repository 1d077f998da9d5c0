/*
 * Receives weather results per city code: the parsed data on success, or just the city code on
 * failure.
 */
package com.velberia.airpurifier.citylist;

public interface WeatherObserver
{
    public abstract void onWeatherUpdated(String s, WeatherInfo weatherinfo);
    public abstract void onWeatherError(String s);
}
