/*
 * Outdoor weather screen for one city. onCreate binds the views and builds two lookup tables
 * indexed by weather code, icons and description strings, and caches both on the application
 * object. It then renders the JSON passed as "weatherInfoJsonStr" through showWeather. showWeather
 * fills current conditions from forecast day 0 and a three-day strip from days 1–3, then sets the
 * PM2.5 value, grade, tip and background from the "aqi" section. Later updates come from signal
 * 10012 with fresh JSON, or from signal 10022 and onAlertsLoaded, which switch to the first stored
 * city and re-render its cached weather. The screen registers with CityCodeManager in onCreate and
 * unregisters in onDestroy.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.app.AppHolder;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.task.ForecastTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.citylist.AlertListener;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.citylist.WeatherInfo;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.signal.Signal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForecast extends AirpurifierBaseActivity implements View.OnClickListener,AlertListener {
	/**
	 * Built once per application and shared: slot i is the icon for weather code i, with null
	 * slots that clear the image.
	 */
	private Drawable[] weatherIcons;
	private String[] windDirections;
	private String[] weekDays;
	private String[] weatherDescriptions;
	private LinearLayout navigationBar, contentLayout;
	private TextView titleText, currentTemp, currentPm25, rainyRate,
			currentHumidity, currentWindSpeed;

	private TextView day1Temp, day2Temp, day3Temp, day2Label, day3Label;
	private ImageView day1Icon, day2Icon, day3Icon;

	private String cityCode;

	private ImageView warningIcon;
	private TextView instanceInfo;
	private TextView outdoorTemp;
	private TextView location;
	private TextView outdoorPm25;
	private TextView suggestion;
	private TextView airQualityDesc;
	private ImageView weatherIcon;
	private String[] pm25Grades;

	/** The navigation title. */
	private TextView navigationTitle;

	private View locationView;

	private String alertText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_forecast);
		// The light typeface is used for the temperature, rain, humidity and day texts; the thin
		// one for the PM2.5 figures.
		Typeface typeface = AppHolder.getInstance().app.getLightTypeface();
		Typeface thinTypeface = AppHolder.getInstance().app.getThinTypeface();
		pm25Grades = getResources().getStringArray(R.array.array_pm25_grade);
		titleText = (TextView) findViewById(R.id.txtTitle);
		// navigationBar
		navigationBar = (LinearLayout) findViewById(R.id.navigationBarTop);
		navigationBar.setBackgroundDrawable(null);
		navigationTitle = (TextView) findViewById(R.id.textViewNavigationTitle);
		navigationTitle.setText(R.string.title_outdoor_weather_info);
		location = (TextView) findViewById(R.id.tvLocation);
		// The title view stays hidden, but showWeather still writes the city name into it.
		titleText.setVisibility(View.GONE);
		outdoorTemp = (TextView) findViewById(R.id.tvOutdoorTemp);
		outdoorPm25 = (TextView) findViewById(R.id.tvOutdoorPM25);
		outdoorPm25.setTypeface(thinTypeface);
		suggestion = (TextView) findViewById(R.id.tvSuggestion);
		airQualityDesc = (TextView) findViewById(R.id.tvAirQuilityDesc);
		instanceInfo = (TextView) findViewById(R.id.tvInstanceInfo);

		warningIcon = (ImageView) findViewById(R.id.imgWarning);

		weatherIcon = (ImageView) findViewById(R.id.imgWeatherIcon);
		currentPm25 = (TextView) findViewById(R.id.txtCurrentPM25);
		currentPm25.setTypeface(AppHolder.getInstance().app.getThinTypeface());
		currentTemp = (TextView) findViewById(R.id.txtCurrentTemp);
		currentTemp.setTypeface(typeface);
		rainyRate = (TextView) findViewById(R.id.txtCurRainyRate);
		rainyRate.setTypeface(typeface);
		currentHumidity = (TextView) findViewById(R.id.txtCurrentHumdity);
		currentHumidity.setTypeface(typeface);
		currentWindSpeed = (TextView) findViewById(R.id.txtCurrentWindSpeed);
		day1Temp = (TextView) findViewById(R.id.txtDay1Temp);
		day1Temp.setTypeface(typeface);
		day2Temp = (TextView) findViewById(R.id.txtDay2Temp);
		day2Temp.setTypeface(typeface);
		day3Temp = (TextView) findViewById(R.id.txtDay3Temp);
		day3Temp.setTypeface(typeface);
		day3Label = (TextView) findViewById(R.id.txtDay3);
		day2Label = (TextView) findViewById(R.id.txtDay2);
		day1Icon = (ImageView) findViewById(R.id.imgDay1);
		day2Icon = (ImageView) findViewById(R.id.imgDay2);
		day3Icon = (ImageView) findViewById(R.id.imgDay3);
		windDirections = getResources().getStringArray(
				R.array.array_weather_directions);
		weekDays = getResources().getStringArray(R.array.array_week_days);
		contentLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		AirPurifierApp application = AppHolder.getInstance().app;
		if (application.drawables == null) {
			// Index equals weather code: slot 0 is null, 1–8 rainstorm, 9–10 rain, and so on
			// through hail, then 73 is haze and 73's two successors are null. For example, code 9
			// shows the rain icon. Codes clamped to 0 get a null drawable, which clears the
			// ImageView. The table is stored on the application, so later openings of this screen
			// reuse it.
			application.drawables = new Drawable[] { null,
					// rainstorm
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					application.getResources().getDrawable(
							R.drawable.weather_rainstorm),
					// rain
					application.getResources().getDrawable(R.drawable.weather_rain),
					application.getResources().getDrawable(R.drawable.weather_rain),
					// lightrain
					application.getResources().getDrawable(
							R.drawable.weather_lightrain),
					application.getResources().getDrawable(
							R.drawable.weather_lightrain),
					// shower
					application.getResources().getDrawable(
							R.drawable.weather_shower),
					application.getResources().getDrawable(
							R.drawable.weather_shower),
					application.getResources().getDrawable(
							R.drawable.weather_shower),
					// thunderstorm
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					application.getResources().getDrawable(
							R.drawable.weather_thunderstorm),
					// sunny
					application.getResources().getDrawable(
							R.drawable.weather_sunny),
					application.getResources().getDrawable(
							R.drawable.weather_sunny),
					application.getResources().getDrawable(
							R.drawable.weather_sunny),
					application.getResources().getDrawable(
							R.drawable.weather_sunny),
					// cloudy
					application.getResources().getDrawable(
							R.drawable.weather_cloudy),
					application.getResources().getDrawable(
							R.drawable.weather_cloudy),
					application.getResources().getDrawable(
							R.drawable.weather_cloudy),
					application.getResources().getDrawable(
							R.drawable.weather_cloudy),
					application.getResources().getDrawable(
							R.drawable.weather_cloudy),
					// fog
					application.getResources().getDrawable(R.drawable.weather_fog),
					application.getResources().getDrawable(R.drawable.weather_fog),
					application.getResources().getDrawable(R.drawable.weather_fog),
					// haze
					application.getResources().getDrawable(
							R.drawable.weather_haze),
					application.getResources().getDrawable(
							R.drawable.weather_haze),
					application.getResources().getDrawable(
							R.drawable.weather_haze),
					application.getResources().getDrawable(
							R.drawable.weather_haze),
					// snow
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					application.getResources()
							.getDrawable(R.drawable.weather_snow),
					// sleet
					application.getResources().getDrawable(
							R.drawable.weather_sleet),
					application.getResources().getDrawable(
							R.drawable.weather_sleet),
					application.getResources().getDrawable(
							R.drawable.weather_sleet),
					application.getResources().getDrawable(
							R.drawable.weather_sleet),
					application.getResources().getDrawable(
							R.drawable.weather_sleet),
					application.getResources().getDrawable(
							R.drawable.weather_sleet),
					application.getResources().getDrawable(
							R.drawable.weather_sleet),
					// typhoon
					application.getResources().getDrawable(
							R.drawable.weather_typhoon),
					application.getResources().getDrawable(
							R.drawable.weather_typhoon),
					application.getResources().getDrawable(
							R.drawable.weather_typhoon),
					// freezing
					application.getResources().getDrawable(
							R.drawable.weather_freezing),
					application.getResources().getDrawable(
							R.drawable.weather_freezing),
					application.getResources().getDrawable(
							R.drawable.weather_freezing),
					application.getResources().getDrawable(
							R.drawable.weather_freezing),
					// hail
					application.getResources().getDrawable(R.drawable.weather_hail),
					application.getResources().getDrawable(R.drawable.weather_hail),
					application.getResources().getDrawable(R.drawable.weather_hail),
					application.getResources().getDrawable(R.drawable.weather_hail),
					application.getResources().getDrawable(R.drawable.weather_hail),
					application.getResources().getDrawable(R.drawable.weather_hail),
					application.getResources().getDrawable(R.drawable.weather_haze), null, null };
		}
		// showWeather indexes this table with weather codes clamped to 0..74, so it keeps 75
		// entries.
		weatherIcons = application.drawables;
		// load weather description for UI names
		if (application.weekNames == null) {
			// The cached application field holds the weather description array, which is indexed
			// by the same clamped 0..74 codes as the icon table.
			application.weekNames = application.getResources().getStringArray(R.array.array_weather_descriptions);
		}
		weatherDescriptions = application.weekNames;
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

		// Tapping this row opens ActivityCityManager in modify mode; see onClick.
		locationView = ViewUtils.findView(this, R.id.lyt_location);
		locationView.setOnClickListener(this);
		// The first stored city fills the location row at once; updateCity reads cityCode, so the
		// assignment must come first.
		List<String> codes = CityCodeManager.instance.getCityCodes();
		if (codes.size() > 0) {
			cityCode = codes.get(0);
			updateCity();
		}
		String weatherInfoJsonStr = getIntent().getStringExtra(
				"weatherInfoJsonStr");
		alertText = getIntent().getStringExtra("weatherAlertStr");
		// This replaces the stored city with the intent's city, which showWeather then uses for
		// the title and for the JSON lookups. If the extra is absent, cityCode becomes null.
		cityCode = getIntent().getStringExtra("cityCode");
		boolean isRefrsh = getIntent().getBooleanExtra("intent_refresh", false);
		// The task runs in the background; showWeather below still renders the JSON that came with
		// the intent right away.
		if (isRefrsh) {
			// 更新天气
			final ForecastTask task = new ForecastTask(this, cityCode);
			AirPurifierService.runTask(task);
		}
		showWeather(weatherInfoJsonStr);
	    // Registers for onAlertsLoaded callbacks; onDestroy removes the registration.
	    CityCodeManager.instance.addListener(this);
	}

	/**
	 * Writes the resolved name of cityCode into the tv_city_location text inside the location row.
	 */
	private void updateCity() {
		TextView tvLocation = (TextView) ViewUtils.findView(locationView,
				R.id.tv_city_location);
		// The returned instance is discarded; resolveCityName is called statically on the next
		// line.
		AirPurifierApp.getInstance();
		tvLocation.setText(AirPurifierApp.resolveCityName(cityCode));
	
	}

	/**
	 * Code 10012 carries new weather JSON under "weather_info" and is ignored when that string is
	 * empty. Code 10022 switches to the first stored city and re-renders its cached weather. The
	 * 10022 case falls through into default, which does nothing more.
	 */
	@Override
    public final void onSignal(Signal  signal) {
        super.onSignal(signal);
        switch (signal.code) {
        case 10012:
        	String weatherInfo = signal.message.getString("weather_info");
        	if (!TextUtils.isEmpty((weatherInfo))) {
				showWeather(weatherInfo);
			}
            break;
           case 10022:
        	   List<String> codes =  CityCodeManager.instance.getCityCodes();
        	   if (codes.size() >0) {
				cityCode =  codes.get(0);
				updateCity();
				refreshWeather();
			}
        default:
            break;
        }
    }

	/**
	 * The city name and alert are always written, even for empty JSON. The forecast and
	 * air-quality parts are rendered only when "rc" is present and nonzero and a "forecast" object
	 * exists. The forecast object maps the city code to an array of daily objects. A JSONException
	 * anywhere stops the rest of the update, and views already set keep their new values.
	 */
	private void showWeather(String weatherInfoJsonStr) {
		
		AirPurifierApp.getInstance();
		String city = AirPurifierApp.resolveCityName(cityCode);
		titleText.setText(city);
		location.setText(city);

		// 如果预警不为空，则显示预警信息
		try {
			if (!TextUtils.isEmpty(alertText)) {
				instanceInfo.setText(alertText);
				warningIcon.setVisibility(View.VISIBLE);

			} else {
				warningIcon.setVisibility(View.GONE);
				instanceInfo.setText("");
			}
			if (!TextUtils.isEmpty(weatherInfoJsonStr)) {
				// 更新天气
				JSONObject jsonObj = new JSONObject(weatherInfoJsonStr);
				if (jsonObj.has("rc") && jsonObj.getInt("rc")!=0 && jsonObj.has("forecast")) {
					JSONObject forecast = jsonObj.getJSONObject("forecast");
					JSONArray jsonWeatherArr = forecast.getJSONArray(cityCode);
					// Only indices 0–3 are used: 0 feeds the current-conditions block, and 1–3
					// feed the three forecast rows. Extra entries are ignored.
					for (int i = 0; i < jsonWeatherArr.length(); i++) {
						JSONObject weatherObj = (JSONObject) jsonWeatherArr
								.get(i);
						
						
						
						if (i == 0) {

							String aqiStr = weatherObj.getString("aqi");
							JSONArray wcArr = weatherObj.getJSONArray("wc"); // wc
																				// weather
																				// code
							int descIdx1 = wcArr.getInt(0);
							int descIdx2 = 0;
							if (wcArr.length() >= 2) {
								descIdx2 = wcArr.getInt(1);
							}
							// Out-of-range codes map to 0, which has a null icon and description
							// slot 0.
							if (descIdx1 < 0 || descIdx1 > 74) {
								descIdx1 = 0;
							}
							if (descIdx2 < 0 || descIdx2 > 74) {
								descIdx2 = 0;
							}
							String temp = weatherObj.get("tn")+"°  ";
			
							// Two distinct codes are combined through the weather_describe
							// template. For example, tn 21 with wc [9,1] passes "21°  "+desc[9]
							// and desc[1]. With wc [9] or [9,9], the text is just "21°  "+desc[9].
							if (descIdx2 != 0 && descIdx2 != descIdx1) {
								this.outdoorTemp.setText(getString(R.string.weather_describe,
										temp+weatherDescriptions[descIdx1],
										weatherDescriptions[descIdx2]));
							} else {
								this.outdoorTemp.setText(temp+weatherDescriptions[descIdx1]);
							}
							
							this.weatherIcon.setImageDrawable(weatherIcons[descIdx1]);
							
							
	

							// The probability of precipitation is shown with a percent sign, so
							// "30" becomes "30%".
							String rainyRateStr = weatherObj.getString("pop"); 
							if (rainyRateStr != null) {
								rainyRate.setText(rainyRateStr + "%");
							} else {
								rainyRate.setText("--");
							}

							// "rh" is optional; when it is absent, the humidity text becomes just
							// "%".
							String relative_humidityS = "";
							if(weatherObj.has("rh")){
								relative_humidityS = weatherObj.getString("rh"); 
							}
							
							if (rainyRateStr != null) {
								currentHumidity.setText(String.format("%s%%", relative_humidityS));
							} else {
								currentHumidity.setText("--");
							}

							// 风速、风向
							JSONArray windspeedArr = weatherObj
									.getJSONArray("kph");
							JSONArray winddirArr = weatherObj
									.getJSONArray("wd");
							// Only the first "wd" entry is used. Values 0–9 index windDirections
							// with a leading space, and anything else adds no direction. For
							// example, wd [2] gives " "+windDirections[2].
							String windspeedDesc, winddir = "";
							if (winddirArr.length() > 0) {
								int ii = winddirArr.getInt(0);
								if (ii >= 0 && ii <= 9) {
									winddir = " " + this.windDirections[ii];
								} else {
									winddir = "";
								}
							}
							// Two "kph" entries form a range: ["10","20"] with wd [2] gives
							// "10-20"+unit+" "+windDirections[2]. One entry, or more than two,
							// shows only the first. An empty array shows "--" with the unit.
							if (windspeedArr.length() > 0) {
								if (windspeedArr.length() == 2) {
									windspeedDesc = String
											.format("%s-%s%s",
													windspeedArr.getString(0),
													windspeedArr.getString(1),
													getString(R.string.unit_km_h)
															+ winddir);
									this.currentWindSpeed
											.setText(windspeedDesc);

								} else {
									currentWindSpeed.setText(windspeedArr
											.getString(0)
											+ getString(R.string.unit_km_h)
											+ winddir);
								}
							} else {
								currentWindSpeed.setText("--"
										+ getString(R.string.unit_km_h)
										+ winddir);
							}

							// 当天气温
							JSONArray dateTmpArr = weatherObj
									.getJSONArray("wc");
							// "tl" and "th" must be integers; 12 and 20 render as "12/20 °".
							int lowTemp = weatherObj.getInt("tl");
							int hightTemp = weatherObj.getInt("th");
							String tempStr = String.format("%d/%d °", lowTemp,
									hightTemp);
							currentTemp.setText(tempStr);

						}
						// The first forecast row gets an icon and temperature but no weekday
						// label.
						if (i == 1) {

							JSONArray dateImgArr = weatherObj
									.getJSONArray("wc");
							int descIdx1 = dateImgArr.getInt(0);
							if (descIdx1 < 0 || descIdx1 > 74) {
								descIdx1 = 0;
							}
							day1Icon.setImageDrawable(weatherIcons[descIdx1]);
							int lowTemp = weatherObj.getInt("tl");
							int hightTemp = weatherObj.getInt("th");
							String tempStr = String.format("%d/%d °", lowTemp,
									hightTemp);
							day1Temp.setText(tempStr);
						}
						if (i == 2) {
							// "d" is parsed as an integer index into weekDays, so "3" shows
							// weekDays[3].
							String weekday = weatherObj.getString("d");
							weekday = weekDays[Integer.parseInt(weekday)];
							day2Label.setText(weekday);
							JSONArray dateImgArr = weatherObj
									.getJSONArray("wc");
							int descIdx1 = dateImgArr.getInt(0);
							if (descIdx1 < 0 || descIdx1 > 74) {
								descIdx1 = 0;
							}
							day2Icon.setImageDrawable(weatherIcons[descIdx1]);
							int lowTemp = weatherObj.getInt("tl");
							int hightTemp = weatherObj.getInt("th");
							String tempStr = String.format("%d/%d °", lowTemp,
									hightTemp);
							day2Temp.setText(tempStr);
						}
						if (i == 3) {
							String weekday = weatherObj.getString("d");
							weekday = weekDays[Integer.parseInt(weekday)];
							day3Label.setText(weekday);
							JSONArray dateImgArr = weatherObj
									.getJSONArray("wc");
							int descIdx1 = dateImgArr.getInt(0);
							if (descIdx1 < 0 || descIdx1 > 74) {
								descIdx1 = 0;
							}
							day3Icon.setImageDrawable(weatherIcons[descIdx1]);
							int lowTemp = weatherObj.getInt("tl");
							int hightTemp = weatherObj.getInt("th");
							String tempStr = String.format("%d/%d °", lowTemp,
									hightTemp);
							day3Temp.setText(tempStr);
						}
					}
					
					// The "aqi" object is also keyed by city code, and each entry carries a "pm25"
					// string.
					if (jsonObj.has("aqi")) {
						JSONObject pm25Json = jsonObj.getJSONObject("aqi");
						if (pm25Json.has(cityCode)) {
							JSONObject weatherPm25JsonObj = pm25Json.getJSONObject(cityCode);
							String pm25Str = weatherPm25JsonObj.getString("pm25");
							if(TextUtils.isEmpty(pm25Str)){
								Logger2.error(getClass(), "AQI ERROR :"+ String.valueOf(jsonObj));
							}
							// If parsing fails, pm25Val stays 0 and the tip and grade views are
							// hidden, though the code below still sets them from that 0.
							boolean pm25ParseError = false;
							int pm25Val = 0;
							try {
								pm25Val = Integer.parseInt(pm25Str);
							} catch (Exception e) {
								pm25ParseError = true;
								e.printStackTrace();
							}
							if(!pm25ParseError){
								suggestion.setVisibility(View.VISIBLE);
								airQualityDesc.setVisibility(View.VISIBLE);
							}else{
								suggestion.setVisibility(View.INVISIBLE);
								airQualityDesc.setVisibility(View.INVISIBLE);
							}
							// Above 100 the tip suggests turning the purifier on; otherwise it
							// suggests opening the door.
							suggestion.setText(pm25Val > 100 ? R.string.weather_tip_turn_on : R.string.weather_tip_open_door);
							// Background bands: up to 75, 76–150, and above 150. A negative value
							// falls into the first band.
							if(pm25Val <= 75){
								contentLayout.setBackgroundResource(R.drawable.weather_bg_01);
							}else if(pm25Val > 75 && pm25Val <=150){
								contentLayout.setBackgroundResource(R.drawable.weather_bg_02);
							}else if(pm25Val > 150){
								contentLayout.setBackgroundResource(R.drawable.weather_bg_03);
							}
							String qualityDesc = "";
							// Grade bands: 0–34, 35–74, 75–114, 115–149, 150–249, and 250 or more.
							// For example, 80 gives grade 2, background 02 and the open-door tip.
							// A negative value matches no band and leaves the text empty.
							if(pm25Val >= 0 && pm25Val <=34){
								qualityDesc = pm25Grades[0];
							}else if(pm25Val > 34 && pm25Val <= 74){
								qualityDesc = pm25Grades[1];
							}else if(pm25Val > 74 && pm25Val <= 114){
								qualityDesc = pm25Grades[2];
							}else if(pm25Val > 114 && pm25Val <= 149){
								qualityDesc = pm25Grades[3];
							}else if(pm25Val > 149 && pm25Val <= 249){
								qualityDesc = pm25Grades[4];
							}else if(pm25Val > 249){
								qualityDesc = pm25Grades[5];
							}
							airQualityDesc.setText(qualityDesc);
							// The raw string is shown instead of the parsed number; "---" marks a
							// parse failure.
							if(!pm25ParseError){
								currentPm25.setText(pm25Str);
								outdoorPm25.setText(pm25Str);
							}else{
								currentPm25.setText("---");
								outdoorPm25.setText("---");
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.FrameLayoutReturn) {

			this.finish();
		} else if (v.getId() == R.id.lyt_location) {
			Intent intent = new Intent(this, ActivityCityManager.class);
			intent.putExtra("isAddCity", false);
			intent.putExtra("position", 0);
			startActivity(intent);
			StatsReporter.reportUiClick(11);
		}
	}

	/**
	 * CityCodeManager callback. A non-empty list makes its first entry the current city, then the
	 * label is updated and that city's cached weather is rendered. A null or empty list changes
	 * nothing.
	 */
	@Override
	public final void onAlertsLoaded(List cityCodes) {
		if(cityCodes != null && cityCodes.size() >0){
			cityCode = (String) cityCodes.get(0);
			updateCity();
			refreshWeather();
			
		}
	}

	  @Override  
	    public void onDestroy() {
	    	super.onDestroy();
	    	// Pairs with addListener in onCreate so the manager stops calling into a destroyed
	    	// screen.
	    	CityCodeManager.instance.removeListener(this);
	    }
	  
	/**
	 * Renders cached weather for cityCode from WeatherManager. A missing entry or empty rawJson
	 * leaves the screen unchanged, and alertText keeps its previous value.
	 */
	private void refreshWeather(){
		WeatherInfo info = WeatherManager.instance.loadWeather(cityCode);
		if(info != null){
			if(TextUtils.isEmpty(info.rawJson)) {
				return;
			}
			showWeather(info.rawJson);
		}
	}
}
