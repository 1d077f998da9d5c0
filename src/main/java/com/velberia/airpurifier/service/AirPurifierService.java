/*
 * Keeps the device location, the user's city code on the server and the push connection up to
 * date. onCreate sets up the Baidu location client and starts the city-code upload when an account
 * is stored. It then enters FOREGROUND, which starts the 10-second location poll and push check;
 * signal 1000 switches to BACKGROUND, stopping both and disconnecting push. Fixes reach
 * BaiduLocationListener, and signal 10018 then fetches weather and uploads the city via
 * CityCodeUploadTask. The timers, uid, state and needUpload are read and reset directly by the
 * helper tasks.
 */
package com.velberia.airpurifier.service;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.cm.base.log.CmLogger;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.core.manager.PushClient;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.citylist.RankInfoManager;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.service.BaseService;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.Logger2;

import java.util.Timer;

public class AirPurifierService extends BaseService implements NetworkListener {
    private static final String logTag = AirPurifierService.class.getSimpleName();
    private Timer locationTimer = null;
    public LocationClient locationClient = null;
    /**
     * Stays true until CityCodeUploadTask gets a success reply; while it is true, both
     * startCityCodeUpload and signal 10018 go on to send the city code.
     */
    boolean needUpload = true;
    /**
     * Starts at NONE, so the first intoForeground call from onCreate always passes its guard.
     */
    ServiceState state = ServiceState.NONE;
    public BDLocationListener locationListener = new BaiduLocationListener(this);
    Timer uploadTimer;
    Timer pushTimer;
    String uid;
    /**
     * Written by BaiduLocationListener on each fix; static, so they are shared by all instances
     * and readable without one.
     */
    public static double longitude;
    public static double latitude;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info(getClass(), " AirPurifierService onCreate");

        NetWorkHelper.getInstance().addListener(this);

        // 定位服务
        this.locationClient = new LocationClient(this);
        this.locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationMode.Battery_Saving);
        option.setCoorType("gcj02");// 设置坐标类型
        // Asks for a fix every 2 seconds while the client runs, but BaiduLocationListener stops
        // the client after the first fix it gets.
        option.setScanSpan(2000);
        this.locationClient.setLocOption(option);

        // Without a stored account no upload timer starts here; signal 10016 starts it later.
        uid = SettingsStore.getInstance().getString("accountPassport", null);
        if (!TextUtils.isEmpty(uid)) {
            Logger2.verbose(getClass(), " mUid: " + uid);
            this.startCityCodeUpload();
        }

        this.intoForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Command 1 refreshes rank info for the current uid; a missing extra reads as 0 and
            // does nothing.
            int command = intent.getIntExtra("INTENT_COMMAND", 0);

            switch (command) {
                case 1:
                    RankInfoManager.getInstance().updateRankInfo(uid, null, false);
                    break;
                default:

                    break;
            }
        } else {
            CmLogger.warn("rank", "AirPurifierService intent == null");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void intoForeground() {
        // Timers are started only on a change into FOREGROUND, so repeated calls do not stack
        // them.
        if (state != ServiceState.FOREGROUND) {
            state = ServiceState.FOREGROUND;
            Logger2.info(getClass(), "lgy AirPurifierService intoForeground");
            this.startPushCheck();
            if (this.locationTimer == null) {
                this.locationTimer = new Timer();
                this.locationTimer
                        .schedule(new LocationPollTask(this), 2000, 10 * 1000);// 10秒检查一次

            }
        }
    }

    private void startPushCheck() {
        // Creates at most one push timer, and only outside BACKGROUND and with a stored account.
        if (pushTimer != null || state == ServiceState.BACKGROUND || TextUtils.isEmpty(SettingsStore.getInstance().getString("accountPassport", null))) {
            return;
        }

        pushTimer = new Timer();
        // First check after 1 s, then every 10 s.
        pushTimer.schedule(new PushCheckTask(this), 1000, 10 * 1000);
    }

    private void stopPushCheck() {
        if (pushTimer != null) {
            pushTimer.cancel();
            pushTimer = null;
        }
    }

    @Override
    public final void onSignal(Signal signal) {
        super.onSignal(signal);
        // The new city code is read from settings and compared with the "oldcitycode" carried in
        // the signal.
        if (signal.code == 10018) {
            String oldcitycode = signal.message.getString("oldcitycode");
            String location = SettingsStore.getInstance().getString("location_cc", "");
            if (!TextUtils.isEmpty(location)) {
                WeatherManager.instance.fetchWeather(location);
                // After the server has confirmed an upload, the retry timer is stopped and nothing
                // is sent. Otherwise a send happens while needUpload is set or when the city
                // changed, e.g. old "A" and new "B".
                if (SettingsStore.getInstance().getBoolean("location_upload_success", false)) {
                    this.stopCityCodeUpload();
                } else if (this.needUpload || !location.equals(oldcitycode)) {
                    // uid is read again from settings if unset; with no account the upload is
                    // skipped.
                    if (TextUtils.isEmpty(uid)) {
                        uid = SettingsStore.getInstance().getString("accountPassport", null);
                        if (TextUtils.isEmpty(uid)) {
                            return;
                        }
                    }
                    Logger2.info(getClass(), "发送新地址信息: " + uid + " new_location: " + location);
                    runTask(new CityCodeUploadTask(this, this, uid, location));
                }

            }
        } else if (signal.code == 1000) {
            // The new state travels in the message under the key "ServiceState".
            ServiceState serverState = (ServiceState) signal.message
                    .getSerializable(ServiceState.class.getSimpleName());
            Logger2.info(getClass(), "-----------------------------server State 状态值： "
                    + serverState);
            switch (serverState) {
                case BACKGROUND:
                    // Entering BACKGROUND cancels the location poll and push timers and
                    // disconnects push; the location client is not stopped here.
                    if (state != ServiceState.BACKGROUND) {
                        state = ServiceState.BACKGROUND;
                        Logger2.verbose(getClass(), "lgy AirPurifierService intoBackground");
                        // 停止GPS获取
                        if (this.locationTimer != null) {
                            this.locationTimer.cancel();
                            this.locationTimer = null;
                        }
                        this.stopPushCheck();
                        PushClient.getInstance().disconnect();
                    }
                    break;
                case FOREGROUND:
                    this.intoForeground();
                    break;
                default:
                    Logger2.error(getClass(), "错误的server State 状态值： " + serverState);
                    break;
            }
        } else if (signal.code == 10016) {
            // Both calls are guarded, so each timer already running is kept and no second one is
            // created.
            this.startCityCodeUpload();
            this.startPushCheck();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every timer, the location client and push are shut down, and the network listener is
        // removed so no more callbacks reach this service.
        this.stopPushCheck();
        this.stopLocation();
        if (this.locationTimer != null) {
            this.locationTimer.cancel();
            this.locationTimer = null;
        }
        this.stopCityCodeUpload();
        PushClient.getInstance().disconnect();
        NetWorkHelper.getInstance().removeListener(this);
        Logger2.verbose(getClass(),"-------------------------------------- AirPurifierService onDestroy");
    }

    @Override
    public final void onNetworkEvent(int type) {
        CmLogger.debugFormatted(logTag, "onMobileNetworkChanged(), type : %s", type);
        // A type 4 event reconnects push while in FOREGROUND with an account, the same steps
        // onConnected runs.
        if (type == 4) {
            if (state == ServiceState.FOREGROUND) {
                uid = SettingsStore.getInstance().getString("accountPassport",
                        null);
                if (!TextUtils.isEmpty(uid)) {
                    PushClient client = PushClient.getInstance();
                    if (client.isDisconnected()) {
                        PushClient.getInstance().connect(this.uid);
                    }
                }
            }
        }
    }

    @Override
    public final void onConnected() {
        CmLogger.debug(logTag, "onWifiConnected()");

        // A non-empty "ai_switch" set starts a scan for local devices.
        if (!SettingsStore.getInstance().getStringSet("ai_switch").isEmpty()) {
            Logger2.verbose(getClass(), "-----> Start to Search local auto start devices....");
            DeviceManager deviceManager = DeviceManager.getInstance();
            CmLogger.debug("DMForAutoStart", "scanLocal for auto start");
            deviceManager.localScanner.scanLocal();
        }

        if (state == ServiceState.FOREGROUND) {
            uid = SettingsStore.getInstance().getString("accountPassport",
                    null);
            if (!TextUtils.isEmpty(uid)) {
                PushClient client = PushClient.getInstance();
                if (client.isDisconnected()) {
                    PushClient.getInstance().connect(this.uid);
                }
            }
        }
    }

    @Override
    public final void onDisconnected() {
        CmLogger.debug(logTag, "onWifiConnectLost()");
    }

    /**
     * Synchronized, so concurrent callers cannot both pass the null check and create two timers.
     */
    final synchronized void startCityCodeUpload() {// 上报city到服务器，如果没有成功则尝试
        // 下次如果没有上传，则启动时定时上传一次
        if (this.uploadTimer != null) {
            return;
        }
        // CityCodeRetryTask runs after 100 ms and then every 5 s, requesting a fix each time the
        // network is up.
        if (this.needUpload || !SettingsStore.getInstance().getBoolean("location_upload_success", false)) {
            Logger2.debug(getClass(), "启动上传CityCode Timer");
            this.uploadTimer = new Timer();
            this.uploadTimer.schedule(new CityCodeRetryTask(this), 100, 5000);
        }
    }

    /**
     * Clearing the field lets a later startCityCodeUpload create a new timer, since a cancelled
     * Timer cannot be scheduled again.
     */
    final void stopCityCodeUpload() {
        if (this.uploadTimer != null) {
            this.uploadTimer.cancel();
            this.uploadTimer = null;
        }
    }

    /**
     * The next poll or retry starts the client again before requesting a fix.
     */
    final void stopLocation() {
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();

            }
        }
    }
}
