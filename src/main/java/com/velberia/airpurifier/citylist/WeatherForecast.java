/*
 * Data holder for one day's forecast, filled by WeatherManager, with a multi-line debug string
 * form.
 */
package com.velberia.airpurifier.citylist;

public final class WeatherForecast
{

    public String date;
    public String weather;
    public int temperatureHigh;
    public int temperatureLow;
    public int weatherIcon;
    public int temperatureNow;

    public WeatherForecast()
    {
        // -274 is the default; WeatherManager overwrites it only when the "tn" value is an
        // Integer, so it marks a forecast without a current temperature.
        temperatureNow = -274;
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("{\ntime: ").append(date).append("\nweather: ").append(weather).append("\ntemperatureHigh: ").append(temperatureHigh).append("\ntemperatureLow: ").append(temperatureLow).append("\ntemperatureNow: ").append(temperatureNow).append("\n}");
        return stringbuilder.toString();
    }
}
