/*
 * Runs app startup without an account login. It checks the network, runs an upgrade check, then
 * obtains a uid and SessionId, scans devices and loads city codes. Each step finishes by way of a
 * signal into onSignal or a call to onStepReady. readyCount counts the finished steps, and at
 * exactly 3 ActivityDeviceList opens with the saved upgrade result and this screen finishes.
 * startupChainStarted stops onResume from restarting the chain once the network check has passed.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.cm.base.log.CmLogger;
import com.cm.kinfoc.ChannelUtil;
import com.galbemex.app.AppHolder;
import com.galbemex.device.BaseDevice;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.RankInfoManager;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.model.CityModel;
import com.velberia.airpurifier.net.RequestCipher;
import com.velberia.airpurifier.net.account.SessionIdRequest;
import com.velberia.airpurifier.net.account.UidRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.service.push.PushService;
import com.velberia.airpurifier.task.AllCityCodeTask;
import com.velberia.airpurifier.task.UpgradeTask;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.widget.ToastHelper;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.network.NetWorkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNoAccountLogin extends AirpurifierBaseActivity {
	static final String TAG = ActivityNoAccountLogin.class.getSimpleName();

    private TextView messageText;
	private RelativeLayout offlineLayout;
	private View loadingView;
	private Button retryButton;
	/**
	 * startTime is set when the device scan starts. Their difference is reported as the scan
	 * duration in onDeviceScanFinished.
	 */
	long startTime, endTime;

	/**
	 * Maps each city code string to its CityModel, and is filled by loadCityCodeFile.
	 */
	private Map cityCodes;
	/**
	 * onStepReady opens the main screen only when this reaches exactly 3. When no uid is stored,
	 * onSignal adds one directly for the rank step.
	 */
	int readyCount = 0;

	/**
	 * Set once the network check passes. It is reset on a forced upgrade so that the next onResume
	 * checks again.
	 */
	private boolean startupChainStarted = false;

    /**
     * True when the launch intent's "open_power_off_timestamp" is at most 5000 ms old. It decides
     * whether the launch extras are forwarded to the device list.
     */
    private boolean powerOffLaunch = false;

	/**
	 * 设备扫描结束后上报统计信息并进入下一步
	 */
	static void onDeviceScanFinished(ActivityNoAccountLogin login) {
		List list = DeviceManager.getDeviceList();
		// Every entry must be a GalbemexDevice, or the cast to set the listener fails.
		for (BaseDevice device : (List<BaseDevice>) list) {
			((GalbemexDevice) device).setDeviceListener(new NoAccountLoginStatusListener(login));
			if (!device.isConnected()) {
				device.connect();
			}
		}
		DeviceManager.setDeviceList(list);
		Logger2.info(login.getClass(), "Stop refresh and show listViewDevices");
		SettingsStore settings = SettingsStore.getInstance();
		// "ai_prompt" defaults to true. Each report sends 1 when the device id is in the stored
		// "ai_switch" set.
		boolean aiPrompt = settings.getBoolean("ai_prompt", true);
		Set aiSwitchIds = settings.getStringSet("ai_switch");
		int connectedCount = 0;
		int onlineUnboundCount = 0;
		int onlineBoundCount = 0;
		int boundCount = 0;
		for (BaseDevice device : (List<BaseDevice>) list) {
			if (device.isBound()) {
				GalbemexDevice galbemexDevice = (GalbemexDevice) device;
				boundCount++;
				int autoState = 0;
				int airValue;
				if (galbemexDevice.getPowerState() == 1) {
					airValue = galbemexDevice.getAirValue();
					if (device.getProductId() != 2000000001 && device.getProductId() != 2000001000
							&& device.getProductId() != 2000000002) {
						autoState = galbemexDevice.isAutoOn() ? 1 : 0;
					}
				} else {
					airValue = 0;
					autoState = 2;
				}
				StatsReporter.reportSetting(airValue, aiPrompt ? 1 : 0,
						aiSwitchIds.contains(galbemexDevice.getDeviceId()) ? 1 : 0, autoState,
						galbemexDevice.getDeviceId(), galbemexDevice.getProductId());
				// That product in work mode 51 gets a second report with air value 12, with the
				// other values unchanged.
				if (galbemexDevice.getProductId() == 2000001000 && galbemexDevice.getWorkMode() == 51) {
					StatsReporter.reportSetting(12, aiPrompt ? 1 : 0,
							aiSwitchIds.contains(galbemexDevice.getDeviceId()) ? 1 : 0, autoState,
							galbemexDevice.getDeviceId(), galbemexDevice.getProductId());
				}
			}
			if (device.isOnline() && device.isBound()) {
				onlineBoundCount++;
			}
			if (device.isOnline() && !device.isBound()) {
				onlineUnboundCount++;
			}
			// Counted after the connect() calls above, so it reflects the connected state at this
			// moment. For example, bound-online-connected, unbound-online and bound-offline
			// devices give bound 2, online bound 1 and online unbound 1.
			connectedCount = device.isConnected() ? connectedCount + 1 : connectedCount;
		}
		StatsReporter.reportDeviceAmount(boundCount, onlineBoundCount, onlineUnboundCount,
				(int) (login.endTime - login.startTime), connectedCount);
		CmLogger.debug("ActivityNoAccountLogin", "scan ok： " + login.readyCount);
		login.onStepReady();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		CmLogger.warn(TAG, "onCreate");
		BaseActivity.launchAllowed = true;

        super.onCreate(savedInstanceState);

		// The package name chooses between two launcher layouts.
		if (getPackageName().equalsIgnoreCase("com.galbemex.mmm")) {
			setContentView(R.layout.layout_launcher_3m);
		} else {
			setContentView(R.layout.layout_launcher);
		}
        messageText = (TextView) findViewById(R.id.txtMessage);

        Bundle extras = null;
        Intent intent = this.getIntent();
		if (intent != null) {
			extras = intent.getExtras();
		}

		loadingView = findViewById(R.id.lyt_loading);
		offlineLayout = (RelativeLayout) findViewById(R.id.lyt_offline_message);
		retryButton = (Button) findViewById(R.id.btnRetry);

		retryButton.setOnClickListener(new NoAccountLoginClickListener(this));

		// Takes the first stored city code, so at least one must exist.
		WeatherManager.instance.fetchWeather(
				(String) CityCodeManager.instance.getCityCodes().get(0));

		long timestamp = getIntent().getLongExtra(
				"open_power_off_timestamp", 0l);

		CmLogger.warn(TAG,
				"onCreate INTENT_TIMESTAMP:" + timestamp + " current timestamp:"
						+ System.currentTimeMillis() + " "
						+ getIntent().getIntExtra("INTENT_TYPE_COMMAND", 0));

		// A missing extra gives a timestamp of 0, which makes this false. With a timestamp of 1000
		// and a clock of 5500, 5500 − 6000 = −500 ≤ 0, so it is true; at 6500 it is false.
		powerOffLaunch = (System.currentTimeMillis() - (timestamp + 5000l)) <= 0 ? true
				: false;

	}

    public void onResume() {
		super.onResume();

		// While offline the flag stays false, so every resume runs the check again.
		if (!startupChainStarted) {
			this.checkNetworkAndVersion();
		}

    }

	/**
	 * Offline shows the offline layout and leaves the chain unstarted. Online shows the loading
	 * view, marks the chain started and runs UpgradeTask with the version name and channel. Its
	 * result returns as signal 10009.
	 */
	final void checkNetworkAndVersion() {
		if (!NetWorkHelper.getInstance().ensureConnected()) {
			loadingView.setVisibility(View.GONE);
			offlineLayout.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
			offlineLayout.setVisibility(View.GONE);
			startupChainStarted = true;

            Logger2.info(this.getClass(), "开始检查客户端版本……");
			AppHolder.getInstance();
			String versionName = AirPurifierApp.getVersionName();
			int channel = ChannelUtil
					.getChannel(ActivityNoAccountLogin.this);
			AirPurifierService
					.runTask(new UpgradeTask(this,
							versionName, channel,
							"android", "cmcc", false));

		}
	}

    /**
     * 加密后的IMEI
     * @return
     */
    private static String getDeviceImei() {
        // The telephony device id is encrypted with RequestCipher before being sent with
        // SessionIdRequest.
        TelephonyManager tm = (TelephonyManager) AppHolder.getInstance().app
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return RequestCipher.encrypt(imei);
    }

	/**
	 * Holds the upgrade result from a non-forced check. It is passed as "app_version" to the
	 * device list and stays null if no such result has arrived.
	 */
	private Bundle appVersionExtras = null;

	/**
	 * Reads all_city_code.dat in one pass and walks three levels of JSON, province → parent city →
	 * child city. Each child's "cc" becomes a key in cityCodes. For example,
	 * {"P":{"C":{"D":{"cc":"101"}}}} maps "101" to CityModel(0,"P","C","D","101"), with count
	 * numbering entries in iteration order. Success publishes the map and sends 10021. A missing
	 * file, a read error (json stays "") or bad JSON sends 10028.
	 */
	private void loadCityCodeFile() {
		File targetFile = new File(getFilesDir() + "/" + "all_city_code.dat");
		if (targetFile.exists()) {
			String json = "";
			try {
				// The length is cast to int, and a single read() call fills the buffer.
				byte[] buffer = new byte[(int) targetFile.length()];
				FileInputStream fis = new FileInputStream(targetFile);
				fis.read(buffer);
				json = new String(buffer);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			int count = 0;
			try {
				JSONObject jsonObject = new JSONObject(json);

				cityCodes = new HashMap();
				Iterator<String> iteratorProvince = jsonObject.keys();
				while (iteratorProvince.hasNext()) {
					String currentProvinceKey = iteratorProvince.next();

					JSONObject currentProvinceObject = jsonObject
							.getJSONObject(currentProvinceKey);
					Iterator<String> iteratorParentCity = currentProvinceObject
							.keys();

					while (iteratorParentCity.hasNext()) {
						String currentParentCityKey = iteratorParentCity.next();

						JSONObject currentParentCityObject = currentProvinceObject
								.getJSONObject(currentParentCityKey);
						Iterator<String> iteratorChildCity = currentParentCityObject
								.keys();

						while (iteratorChildCity.hasNext()) {
							String currentChildCityKey = iteratorChildCity
									.next();
							String cityCode = currentParentCityObject
									.getJSONObject(currentChildCityKey)
									.getString("cc");
							// A repeated code replaces the earlier entry, but count still
							// advances.
							cityCodes
									.put(cityCode, new CityModel(count,
											currentProvinceKey,
											currentParentCityKey,
											currentChildCityKey, cityCode));

							count++;
						}

					}

				}
				AirPurifierApp.getInstance().cityCodeMap = cityCodes;
				this.sendSignal(new Signal(10021, "", null));
			} catch (JSONException e) {
				this.sendSignal(new Signal(10028, "", null));
				e.printStackTrace();
			}
		} else {
			this.sendSignal(new Signal(10028, "", null));
		}
	}

	/**
	 * The upgrade result 10009 bypasses the base class; every other code goes to super.onSignal
	 * first.
	 */
	public final void onSignal(Signal signal) {
        if (signal.code == 10009) {
            // 检查升级结果
            int checkResult = signal.message.getInt("type");
            // With a stored "accountPassport" uid, the SessionId request (answered by 10005) and
            // the rank update start at once. Without one, the rank step is counted here and a uid
            // is requested (answered by 10016).
            if (checkResult != 3) {
				String uid = SettingsStore.getInstance().getString(
						"accountPassport", "");

                if (!TextUtils.isEmpty(uid)) {
                    Logger2.info(this.getClass(), "开始获取SessionId……");
                    AirPurifierService.runTask(new SessionIdRequest(this,
                            uid, ActivityNoAccountLogin.getDeviceImei()));

                    RankInfoManager.getInstance().updateRankInfo(uid,
                            new NoAccountUpdateRankRunnable(this), false);
                } else {
                    CmLogger.debug("ActivityNoAccountLogin", "没有TID 不需要updateRankInfo： "
                            + readyCount);
                    readyCount++;

                    AirPurifierService.runTask(new UidRequest(this));
                }

                appVersionExtras = signal.message;
            } else {
                // A forced upgrade stops startup here, so the check runs again on return.
                startupChainStarted = false;
                handleVersionResult(signal.message);
			}
        } else {
            super.onSignal(signal);

            switch (signal.code) {
                case 10020:
                    // Signal 10020 loads the city code file, which ends in either 10021 or 10028.
                    this.loadCityCodeFile();
                    break;
                case 10016:
					// The uid is read again from settings. If it is still empty, startup ends.
					// Otherwise the push service starts with this class's name and the uid before
					// the SessionId is requested.
					String uid = SettingsStore.getInstance()
							.getString("accountPassport", "");

                    if (TextUtils.isEmpty(uid)) {
                        ToastHelper.INSTANCE.makeText(ActivityNoAccountLogin.this,
                                "无法获取服务器信息，请稍后再试！", 1)
                                .show();
                        this.finish();
                    } else {
                        Logger2.info(this.getClass(),
                                "----------------首次取得UID 启动Push服务 UID: " + uid);
                        // 启动push服务
                        Intent reConnectPushService = new Intent(
                                this.getApplicationContext(), PushService.class);
                        reConnectPushService.putExtra("INTENT_SOURCE",
                                this.getClass().getSimpleName());
                        reConnectPushService.putExtra("INTENT_UID", uid);
                        this.getApplicationContext().startService(reConnectPushService);

                        Logger2.info(this.getClass(), "开始获取SessionId……");
                        AirPurifierService.runTask(new SessionIdRequest(this,
                                uid, ActivityNoAccountLogin.getDeviceImei()));
                    }

                    break;

                case 10021:
                    CmLogger.debug(TAG,
                            "SignalCode.API_TASK_GET_ALL_CITY_CODE_READY");

                    CmLogger.debug("ActivityNoAccountLogin", "getAllCityCode ok： "
                            + readyCount);
                    this.onStepReady();

                    break;
                case 10005:
					// ret 0 starts the device scan, with a handler callback bound to this
					// activity, and the city code download, which passes the stored
					// "all_citycode_version" (empty by default). Any other ret shows it in the
					// toast, for example "验证令牌失败[ret=5]", and finishes.
					int errCode = signal.message.getInt("ret");
					if(errCode == 0) {
						Logger2.info(this.getClass(), "开始获取全部城市代号……");
						// 在后台加载硬件设备，
						Handler handler = new Handler(new NoAccountLoginHandlerCallback(this));

						startTime = System.currentTimeMillis();
						CmLogger.info(TAG, "开始扫描硬件设备……");
						DeviceManager deviceManager = DeviceManager.create(handler);
						CmLogger.info(TAG, "Refresh");
						deviceManager.refreshDevices();

						AirPurifierService.runTask(new AllCityCodeTask(this,
								SettingsStore.getInstance().getString(
										"all_citycode_version",
										"")));
					} else {
						ToastHelper.INSTANCE.makeText(
								ActivityNoAccountLogin.this,
								String.format("验证令牌失败[ret=%d]", errCode),
								0).show();
						messageText.setText("获取SID失败！");
						this.finish();
					}
                    break;
				// Signal 10028 comes from a failed city code load. It shows a toast and ends
				// startup.
				case 10028:
                    ToastHelper.INSTANCE.makeText(
                            ActivityNoAccountLogin.this,
                            "无法获取服务器信息，请稍后再试！", 1)
                            .show();
                    this.finish();
					break;
				}
		}
	}

	/**
	 * 三个加载步骤全部完成后进入主页
	 */
	final void onStepReady() {
		// A fourth or later call only logs. When powerOffLaunch is true, the launch intent's
		// extras are copied onto the new intent, so a matching key there replaces "app_version".
		readyCount++;
		if (readyCount == 3) {
			Intent intent = new Intent(ActivityNoAccountLogin.this,
					ActivityDeviceList.class);
			intent.putExtra("app_version", appVersionExtras);

            if (powerOffLaunch) {
                intent.putExtras(this.getIntent());
            }

			CmLogger.debug("ActivityNoAccountLogin", "进入主页" + readyCount);
			ActivityNoAccountLogin.this.startActivity(intent);
			ActivityNoAccountLogin.this.finish();
		} else {
			CmLogger.debug("ActivityNoAccountLogin", "等待其他程序结束： " + readyCount);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while the offline layout is hidden, so startup can only be left from
		// the offline screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& offlineLayout.getVisibility() != View.VISIBLE) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
