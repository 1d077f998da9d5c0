/*
 * Background task that fetches the forecast for one city through ForecastTask and, on any
 * exception, tells WeatherManager to notify its observers of an error for that city.
 */
package com.velberia.airpurifier.citylist;

import android.content.Context;

import com.velberia.airpurifier.task.ForecastTask;
import com.xxx.framework.util.Logger2;

final class WeatherTask extends ForecastTask
{
    final String cityCode;
    final WeatherManager weatherManager;

    /**
     * fetchWeather passes the same city code both to the base task and as the key used for error
     * reports.
     */
    WeatherTask(WeatherManager weatherManager, Context context, String taskCityCode, String cityCode)
    {
        super(context, taskCityCode);
        this.weatherManager = weatherManager;
        this.cityCode = cityCode;
    }

    @Override
    protected final void onError(Exception exception)
    {
        super.onError(exception);
        Logger2.errorWithCause(getClass(), "天气Task发现异常", exception);
        exception.getMessage();
        weatherManager.notifyWeatherError(cityCode);
    }
}
