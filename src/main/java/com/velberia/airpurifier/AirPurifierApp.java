/*
 * Sets up the application process at start: it installs the crash handler once, picks the
 * language, and, only in the main process or its ":push" process, prepares reporting, settings,
 * device data, network-state tracking and the city-code table. The main process alone also creates
 * the weather, city-code and rank managers and starts the background service and, for a stored
 * account, the push service. The instance, a key-value cache and the city-code map are static and
 * shared through static accessors.
 */
package com.velberia.airpurifier;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cm.base.app.BaseApp;
import com.cm.base.crash.CrashHandler;
import com.cm.base.crash.CrashInitTask;
import com.cm.base.log.CmLogger;
import com.cm.infoc.InfocEnvironment;
import com.cm.infoc.ReportController;
import com.cm.kinfoc.ChannelUtil;
import com.cm.kinfoc.config.EnvironmentConfig;
import com.cm.kinfoc.config.ReportConfig;
import com.galbemex.app.AppHolder;
import com.galbemex.device.data.DataManager;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.citylist.AppCrashConfig;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.RankInfoManager;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.model.CityModel;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.service.ServiceState;
import com.velberia.airpurifier.service.push.PushService;
import com.velberia.airpurifier.util.LocaleUtils;
import com.ralsadex.service.PushSdk;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.network.NetWorkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AirPurifierApp extends BaseApplication {
	/**
	 * Maps each county "cc" code to its CityModel; null until loadCityCodes parses something or
	 * getCityCodeMap creates an empty map.
	 */
	public static Map cityCodeMap;
	private static AirPurifierApp instance = null;
	/**
	 * Backs put and get2; emptied in both onCreate and onTerminate.
	 */
	private static HashMap cache = new HashMap();
	private long startTime;

	public static AirPurifierApp getInstance(){
		return instance;
	}

	public static void put(String key,Object value){
		cache.put(key, value);
	}

	public static Object get2(String key){
		return cache.get(key);
	}

	@Override
	public void onCreate() {
		startTime = System.currentTimeMillis();
		super.onCreate();
		
		BaseApp.init(this);
		
		CmLogger.init(this);

		CrashHandler crashHandler = CrashHandler.getInstance();
        AppCrashConfig crashConfig = new AppCrashConfig(this);
        // The static flag makes this setup run once per process. Defaults are written before the
        // try block and the catch blanks the strings again, so a failure inside leaves empty
        // strings rather than partial values.
        if (!CrashHandler.reportEnabled) {
			crashHandler.config = crashConfig;
			CrashHandler.reportEnabled = true;
			CrashHandler.codeId = "";
			CrashHandler.appVersion = "";
			CrashHandler.appFlags = 0;
			try {
				CrashHandler.channel = "101";
				// The previous handler is saved before it is replaced, since it can no longer be
				// read back afterwards.
				CrashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                CrashHandler.appVersion = BaseApp.getAppVersion();
                CrashHandler.codeId = BaseApp.getCodeId();
                ApplicationInfo applicationInfo = BaseApp.getContext().getApplicationInfo();
                if (applicationInfo != null) {
					CrashHandler.appFlags = applicationInfo.flags;
				}
				new Thread(new CrashInitTask(crashHandler)).start();
			} catch (Exception e) {
				CrashHandler.codeId = "";
				CrashHandler.appVersion = "";
				CrashHandler.channel = "";
			}
		}
		
		PushSdk.getInstance(getApplicationContext());

		cache.clear();
		// getInstance returns null to anything that runs before this point.
		instance = this;
		
		// Channel 200003 keeps the device language; any other channel forces Simplified Chinese
		// and also registers a ConfigurationReceiver for configuration-change broadcasts.
		if (ChannelUtil.getChannelId(getApplicationContext()) == 200003) {
			this.language = LocaleUtils.getLanguageCode();
		} else {
			this.language = Locale.SIMPLIFIED_CHINESE.getLanguage();
			setChineseLocale();
			this.registerReceiver(new ConfigurationReceiver(this), new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
		}

		String pkg = getPackageName();
		String proc = processName;
		// A null process name counts as the main process. For package p, processes p and p:push
		// pass; any other, such as p:remote, skips all remaining setup.
		if (proc == null || proc.equals(pkg) || proc.equals(pkg + ":push")) {
			EnvironmentConfig.setEnvironment(new InfocEnvironment());
			ReportConfig.setController(new ReportController());
			SettingsStore.init(this);
			if (DataManager.instance == null) {
				DataManager.instance = new DataManager(this);
			}
			AppHolder.getInstance().app = this;
			NetWorkHelper helper = NetWorkHelper.getInstance();
			// The refreshing flag keeps a second receiver from being registered; onTerminate
			// clears it together with the receiver.
			if (!helper.refreshing) {
				helper.connectivityManager = (ConnectivityManager) helper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
				helper.updateState((NetworkInfo) null);
				helper.wifiManager = (WifiManager) helper.context.getSystemService(Context.WIFI_SERVICE);
				helper.wifiInfo = helper.wifiManager.getConnectionInfo();
				helper.dhcpInfo = helper.wifiManager.getDhcpInfo();
				helper.receiver = new NetWorkHelper.NetWorkReceiver(helper);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		        filter.addAction("android.net.wifi.STATE_CHANGE");
				helper.context.registerReceiver(helper.receiver, filter);
				helper.refreshing = true;
			}

			// A missing file, or content that fails to parse before the first entry, leaves the
			// map null.
			if (cityCodeMap == null) {
				loadCityCodes();
			}
			// Only the main process creates the managers and starts services; ":push" stops after
			// the shared setup.
			if (proc == null || proc.equals(pkg)) {
				WeatherManager.instance = new WeatherManager(this);
				CityCodeManager.instance = new CityCodeManager(this);
				RankInfoManager.init(this);
				startService(new Intent(this, AirPurifierService.class));
				// The push service starts only when a non-empty accountPassport is stored, and
				// gets it as INTENT_UID.
				String uid = SettingsStore.getInstance().getString("accountPassport", null);
				if (!TextUtils.isEmpty(uid)) {
					CmLogger.warn("AirPurifierApp", "---- 启动Push服务");
					Intent intent = new Intent(this, PushService.class);
					intent.putExtra("INTENT_SOURCE", this.getClass().getSimpleName());
					intent.putExtra("INTENT_UID", uid);
					startService(intent);
				}
			} else {
				if (proc.equals("com.galbemex:push")) {

				}
			}
		}
	}

	/**
	 * Overwrites the locale in the shared resource configuration, so strings resolve in Simplified
	 * Chinese whatever the device setting.
	 */
	final void setChineseLocale() {
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = Locale.SIMPLIFIED_CHINESE;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * Sends signal 1000 with ServiceState.FOREGROUND under the key of ServiceState's simple name;
	 * onExit sends the same signal with BACKGROUND.
	 */
	@Override
	public final void onForeground() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(ServiceState.class.getSimpleName(), ServiceState.FOREGROUND);
		dispatchEvent(new Signal(1000, getClass().getName(), bundle));
	}

	@Override
	public final void onExit() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(ServiceState.class.getSimpleName(), ServiceState.BACKGROUND);
		dispatchEvent(new Signal(1000, getClass().getName(), bundle));
		// Needs WeatherManager.instance, which onCreate creates only in the main process.
		WeatherManager.instance.removeExpired();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		cache.clear();
		NetWorkHelper helper = NetWorkHelper.getInstance();
		// The receiver is only set while onCreate's registration stands, so this null check
		// prevents unregistering something that was never registered, or twice.
		if (helper.receiver != null) {
			helper.context.unregisterReceiver(helper.receiver);
			helper.receiver = null;
			helper.refreshing = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public String language;
	public String[] weekNames;
	public Drawable[] drawables;

	public static String getVersionName() {
		return "2.3.1.116";
	}

	/**
	 * Reads versionCode from the installed package; returns -1 if the lookup throws.
	 */
	public final int getVersionCode() {
		int versionCode = -1;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Loaded from assets on first call and kept static, so all callers share one Typeface per
	 * process.
	 */
	private static Typeface thinTypeface;
	public final Typeface getThinTypeface() {
		if (thinTypeface == null) {
			thinTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Thin.ttf");
		}
		return thinTypeface;
	}

	private static Typeface lightTypeface;
	public final Typeface getLightTypeface() {
		if (lightTypeface == null) {
			lightTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
		}
		return lightTypeface;
	}

	public final void sendLocalConnectionFailed(String msg, String deviceId) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		bundle.putString("device", deviceId);
		SignalSender.send(this, TaskSignals.createSignal(1004, "LOCAL_CONNECTION_FAILED", bundle));
	}

	@Override
	public final void onSignal(Signal signal) {
		super.onSignal(signal);
	}

	/**
	 * Creates an empty map if none was loaded, so callers never get null; after that, onCreate's
	 * null check skips loadCityCodes.
	 */
	public static Map getCityCodeMap() {
		if (cityCodeMap == null) {
			cityCodeMap = new HashMap();
		}
		return cityCodeMap;
	}

	/**
	 * Treats entry as a county code and returns its model's provinceName; an unknown code or an
	 * unloaded map returns entry unchanged.
	 */
	public static String resolveCityName(String entry) {
		String result = entry;
		if (cityCodeMap != null) {
			CityModel cm = (CityModel) cityCodeMap.get(result);
			if (cm != null) {
				result = cm.provinceName;
			}
		}
		return result;
	}

	/**
	 * 加载城市编码
	 */
	private void loadCityCodes() {
		// The file holds JSON nested province, then city, then county, each county an object with
		// a "cc" code string.
		File cityCodeFile = new File(getFilesDir() + "/all_city_code.dat");
		if (cityCodeFile.exists()) {
			String content = "";
			try {
				// The whole file goes into one buffer sized from its length and is decoded with
				// the default charset; if reading throws, content stays empty and the parse below
				// fails.
				byte[] buffer = new byte[(int) cityCodeFile.length()];
				FileInputStream fis = new FileInputStream(cityCodeFile);
				fis.read(buffer);
				content = new String(buffer);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject root = new JSONObject(content);
				cityCodeMap = new HashMap();
				Iterator<String> it = root.keys();
				// id numbers counties across all provinces in key-iteration order, so the first
				// county gets 0 and the next 1; a code appearing under two counties keeps the
				// later model.
				int id = 0;
				while (it.hasNext()) {
					String province = it.next();
					JSONObject provinceJ = root.getJSONObject(province);
					Iterator<String> itCity = provinceJ.keys();
					while (itCity.hasNext()) {
						String city = itCity.next();
						JSONObject cityJ = provinceJ.getJSONObject(city);
						Iterator<String> itCounty = cityJ.keys();
						while (itCounty.hasNext()) {
							String county = itCounty.next();
							String code = cityJ.getJSONObject(county).getString("cc");
							CityModel cm = new CityModel(id, province, city, county, code);
							cityCodeMap.put(code, cm);
							++id;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
