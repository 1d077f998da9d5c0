/*
 * Builds and drives one city's weather card: it inflates the layout, shows a loading, failed or
 * loaded panel, and fills in the AQI grade, colour, background and a three-day forecast from a
 * WeatherInfo. Entering the loading state posts a ten-second timeout through WeatherItemHandler,
 * and if no data arrives first, onLoadTimeout switches to the failed panel. Taps either retry by
 * asking WeatherManager to fetch the city again or, once loaded, open the forecast screen with the
 * stored raw JSON. The state field and the pending timeout message are shared by showState,
 * updateWeather, onLoadTimeout and onClick. Two cards are equal when their city codes match.
 */
package com.velberia.airpurifier.weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.activity.ActivityForecast;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.citylist.WeatherAlert;
import com.velberia.airpurifier.citylist.WeatherForecast;
import com.velberia.airpurifier.citylist.WeatherInfo;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.xxx.framework.util.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 载入的天气数据显示
 */
public final class WeatherItemView implements View.OnClickListener {

    /**
     * Inflated without a parent, so the caller must add this view to a container itself.
     */
    View rootView;
    /**
     * Stays -2 until the owner sets it; it is passed to both the city manager and the forecast
     * screen.
     */
    int position = -2;
    Context context;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so
     * construction must happen on a looper thread such as the UI thread.
     */
    Handler timeoutHandler = new WeatherItemHandler(this);

    private View loadingView;
    private View reloadView;
    private View mainView;
    private View locationView;

    private String cityCode;

    public WeatherItemView(Context context, String cityCode) {
        this.context = context;
        this.cityCode = cityCode;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_weather_item, null);

        loadingView = ViewUtils.findView(rootView, R.id.lyt_loading);
        reloadView = ViewUtils.findView(rootView, R.id.lyt_reload);
        mainView = ViewUtils.findView(rootView, R.id.lyt_main_dev);
        locationView = ViewUtils.findView(rootView, R.id.lyt_location);

        rootView.setOnClickListener(this);
        // The location strip opens the add-city flow, while a tap anywhere else on the card goes
        // to onClick below.
        locationView.setOnClickListener(new AddCityClickListener2(this));

        TextView currentLocation = (TextView) ViewUtils.findView(rootView, R.id.tv_city_location);
        // The city name is resolved from the code right away, so it shows even before any weather
        // data arrives.
        currentLocation.setText(AirPurifierApp.getInstance().resolveCityName(this.cityCode));

        // This call has an effect only if LoadState.LOADING differs from the field's default of 0,
        // because showState ignores a state equal to the current one.
        showState(LoadState.LOADING);
    }

    /**
     * 显示加载状态
     */
    private void showState(int state) {
        // Repeating the same state does nothing, so a second LOADING does not restart the
        // ten-second timer.
        if (this.state != state) {
            // A pending timeout is cancelled on each state change. Otherwise a timer from an
            // earlier loading phase could fire early during a later one and cut it short.
            if (timeoutHandler.hasMessages(1234)) {
                timeoutHandler.removeMessages(1234);
            }
            if (state == LoadState.LOADING) {
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                mainView.setVisibility(View.GONE);

                // 10 * 1000 ms is ten seconds; WeatherItemHandler turns this message into
                // onLoadTimeout.
                timeoutHandler.sendEmptyMessageDelayed(1234, (10 * 1000));
            } else if (state == LoadState.FAILED) {
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
            } else if (state == LoadState.LOADED) {
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
            } else {
                // Any unknown state falls back to the loading panel but arms no timer.
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                mainView.setVisibility(View.GONE);
            }

            this.state = state;
        }
    }

    /**
     * 更新天气信息
     *
     * @param weatherInfo
     */
    public final void updateWeather(WeatherInfo weatherInfo) {
        // A null means there is no data yet: the card shows loading and passes -1 so the
        // background falls to the no-data entry at index 0.
        if (null == weatherInfo) {
            showState(LoadState.LOADING);
            rootView.setBackgroundResource(getWeatherBackgroundRes(-1));
        } else {
            showState(LoadState.LOADED);

            TextView tv_aqi_value = (TextView) ViewUtils.findView(rootView, R.id.tv_aqi_value);
            TextView tv_aqi_res = (TextView) ViewUtils.findView(rootView, R.id.tv_aqi_res);

            TextView tv_weather_desc_today = (TextView) ViewUtils.findView(rootView, R.id.tv_weather_desc_today);
            TextView tv_weather_desc_tomorrow = (TextView) ViewUtils.findView(rootView, R.id.tv_weather_desc_tomorrow);
            TextView tv_weather_desc_after_tomorrow = (TextView) ViewUtils.findView(rootView, R.id.tv_weather_desc_after_tomorrow);

            ImageView iv_weather_ico_today = (ImageView) ViewUtils.findView(rootView, R.id.iv_weather_ico_today);
            ImageView iv_weather_ico_tomorrow = (ImageView) ViewUtils.findView(rootView, R.id.iv_weather_ico_tomorrow);
            ImageView iv_weather_ico_after_tomorrow = (ImageView) ViewUtils.findView(rootView, R.id.iv_weather_ico_after_tomorrow);

            if (null != weatherInfo.aqi) {
                ViewUtils.findView(rootView, R.id.lyt_api_none).setVisibility(View.GONE);
                ViewUtils.findView(rootView, R.id.lyt_api_showed).setVisibility(View.VISIBLE);
                // The AQI arrives as text; non-numeric text makes parseInt throw
                // NumberFormatException, which this method does not catch.
                int aqiValue = Integer.parseInt(weatherInfo.aqi);
                tv_aqi_value.setText(String.valueOf(aqiValue));
                // For example, an AQI of 120 selects grade text index 2, colour index 2 and
                // weather background index 2.
                tv_aqi_res.setText(getPmGradeText(aqiValue));
                tv_aqi_res.setBackgroundResource(getAqiBackgroundRes(aqiValue));
                rootView.setBackgroundResource(getWeatherBackgroundRes(aqiValue));
            } else {
                ViewUtils.findView(rootView, R.id.lyt_api_none).setVisibility(View.VISIBLE);
                ViewUtils.findView(rootView, R.id.lyt_api_showed).setVisibility(View.GONE);
                rootView.setBackgroundResource(getWeatherBackgroundRes(-1));
            }

            WeatherForecast[] forecasts = weatherInfo.forecasts;

            // 第一条预报与今天相差的天数
            int offset = 0;
            if (forecasts.length > 0) {
                WeatherForecast forecast = forecasts[0];

                if (null != forecast.date) {
                    // The date is parsed as year-month-day in the default time zone; on a parse
                    // failure the stack trace is printed and the offset stays 0.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Calendar firstDate = Calendar.getInstance();
                        firstDate.setTimeInMillis(sdf.parse(forecast.date).getTime());
                        Calendar currentCalendar = Calendar.getInstance();
                        currentCalendar.setTimeInMillis(System.currentTimeMillis());

                        // The offset is how many days today lies past the first forecast's date,
                        // taken from day-of-year, so forecasts[offset] is today's entry. For a
                        // first date of Dec 31 (day 365) and today Jan 1 (day 1), the result is
                        // -364, which the check below turns into 1. A gap of more than 10 days
                        // resets it to 0.
                        offset = currentCalendar.get(Calendar.DAY_OF_YEAR) - firstDate.get(Calendar.DAY_OF_YEAR);

                        if (offset < -300) {
                            offset = 1;
                        } else if (offset > 10) {
                            offset = 0;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only indices offset to offset+2 are shown. With offset 1, today comes from
            // forecasts[1], tomorrow from [2] and the day after from [3]. With offset -1, the
            // today slot is left alone and forecasts[0] fills tomorrow. A slot with no matching
            // entry keeps its earlier text.
            for (int i = 0; i < forecasts.length; i++) {
                WeatherForecast forecast = forecasts[i];

                if (i == offset) {
                    iv_weather_ico_today.setBackgroundResource(forecast.weatherIcon);
                    // The temperature shows as low then high, for example 18°/26°, formatted in
                    // the default locale.
                    String temperature = String.format("%d°/%d°", forecast.temperatureLow, forecast.temperatureHigh);
                    tv_weather_desc_today.setText(forecast.weather + "\n" + temperature);
                } else if (i == (offset + 1)) {
                    iv_weather_ico_tomorrow.setBackgroundResource(forecast.weatherIcon);
                    String temperature = String.format("%d°/%d°", forecast.temperatureLow, forecast.temperatureHigh);
                    tv_weather_desc_tomorrow.setText(forecast.weather + "\n" + temperature);
                } else if (i == (offset + 2)) {
                    iv_weather_ico_after_tomorrow.setBackgroundResource(forecast.weatherIcon);
                    String temperature = String.format("%d°/%d°", forecast.temperatureLow, forecast.temperatureHigh);
                    tv_weather_desc_after_tomorrow.setText(forecast.weather + "\n" + temperature);
                }
            }
        }

        // The info is stored even when it is null, which is why onClick checks for null before
        // opening the forecast.
        this.weather = weatherInfo;
    }

    /**
     * 超时处理
     */
    public final void onLoadTimeout() {
        // This acts only while the card is still loading, so a timeout message that arrives after
        // data has loaded is ignored.
        if (state == LoadState.LOADING) {
            showState(LoadState.FAILED);
        }
    }

    /**
     * PM2.5等级文字
     */
    private String getPmGradeText(int aqi) {
        // The AQI bands are 0–50, 51–100, 101–150, 151–200, 201–300 and above 300, mapped to
        // indexes 0 to 5, so the array needs six entries. A negative value such as -1, or any
        // exception, returns an empty string.
        String gradeText = "";
        String[] pmGrades;
        try {
            Resources res = context.getResources();
            pmGrades = res.getStringArray(R.array.array_pm25_grade);
            //根据PM2.5值选择等级文字
            if (aqi >= 0 && aqi <= 50) {
                gradeText = pmGrades[0];
            } else if (aqi > 50 && aqi <= 100) {
                gradeText = pmGrades[1];
            } else if (aqi > 100 && aqi <= 150) {
                gradeText = pmGrades[2];
            } else if (aqi > 150 && aqi <= 200) {
                gradeText = pmGrades[3];
            } else if (aqi > 200 && aqi <= 300) {
                gradeText = pmGrades[4];
            } else if (aqi > 300) {
                gradeText = pmGrades[5];
            }
        } catch (Exception e) {
            Logger2.error(getClass(), e.getMessage());
        }

        return gradeText;
    }

    /**
     * PM2.5颜色
     */
    private int getAqiBackgroundRes(int aqi) {
        // This uses the same six bands as the grade text, but a negative AQI falls back to colour
        // index 0. A value of 0 is returned if the lookup throws.
        int res = 0;
        try {
            //将颜色组装到数组中
            Resources res2 = context.getResources();
            TypedArray ta = res2.obtainTypedArray(R.array.array_api_res);
            //根据PM2.5值显示不同颜色
            if (aqi >= 0 && aqi <= 50) {
                res = ta.getResourceId(0, 0);
            } else if (aqi > 50 && aqi <= 100) {
                res = ta.getResourceId(1, 0);
            } else if (aqi > 100 && aqi <= 150) {
                res = ta.getResourceId(2, 0);
            } else if (aqi > 150 && aqi <= 200) {
                res = ta.getResourceId(3, 0);
            } else if (aqi > 200 && aqi <= 300) {
                res = ta.getResourceId(4, 0);
            } else if (aqi > 300) {
                res = ta.getResourceId(5, 0);
            } else {
                res = ta.getResourceId(0, 0);
            }
            // The TypedArray is returned to the system pool once the id has been read.
            ta.recycle();
        } catch (Exception e) {
            Logger2.error(getClass(), e.getMessage());
        }

        return res;
    }

    /**
     * 背景切换
     */
    private int getWeatherBackgroundRes(int aqi) {
        // There are four backgrounds, with index 0 kept for no data: any negative AQI picks 0,
        // 0–100 picks 1, 101–200 picks 2 and above 200 picks 3. For example, 150 picks 2, and 0 is
        // returned if the lookup throws.
        int res = 0;
        try {
            Resources res2 = context.getResources();
            TypedArray ta = res2.obtainTypedArray(R.array.array_weather_bg_res);
            //根据PM2.5值选择背景
            if (aqi >= 0 && aqi <= 100) {
                res = ta.getResourceId(1, 0);//good
            } else if (aqi > 100 && aqi <= 200) {
                res = ta.getResourceId(2, 0);//bad
            } else if (aqi > 200) {
                res = ta.getResourceId(3, 0);//worst
            } else {
                res = ta.getResourceId(0, 0);//init
            }
            ta.recycle();
        } catch (Exception e) {
            Logger2.error(getClass(), e.getMessage());
        }

        return res;
    }

    /**
     * 加载状态
     */
    private int state;

    /**
     * 天气信息
     */
    private WeatherInfo weather;

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // Taps are ignored while loading, and only the failed and loaded states react.
        if (state != LoadState.LOADING) {
            if (state == LoadState.FAILED) {
                // The card switches to loading before the fetch, so the timeout is armed and a
                // quick reply through updateWeather finds the card already loading.
                showState(LoadState.LOADING);
                WeatherManager.instance.fetchWeather(this.cityCode);
            } else if (state == LoadState.LOADED) {
                if (weather != null) {
                    Intent intent = new Intent(context, ActivityForecast.class);
                    // The forecast screen gets the raw JSON string rather than the parsed object,
                    // and it rebuilds the data itself.
                    intent.putExtra("weatherInfoJsonStr", weather.rawJson);
                    intent.putExtra("cityCode", weather.cityCode);
                    intent.putExtra("position", position);
                    WeatherAlert[] weatherAlerts = weather.alerts;
                    if (weatherAlerts != null) {
                        // Only the first alert is summarised, as its short description and level
                        // followed by a localized suffix.
                        WeatherAlert alert = weatherAlerts[0];
                        intent.putExtra("weatherAlertStr", alert.simpleDescribe + alert.levelDescribe + context.getString(R.string.weather_string_alerts));
                    }
                    context.startActivity(intent);

                    StatsReporter.reportUiClick(1);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Cards are equal when they are the same object, or the same class with equal city codes,
        // where two null codes count as equal.
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            WeatherItemView that = (WeatherItemView) o;
            return ((this.cityCode != null) ? this.cityCode.equals(that.cityCode) : (that.cityCode == null));
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // This matches equals: a null city code hashes to 0.
        return (this.cityCode != null) ? this.cityCode.hashCode() : 0;
    }
}
