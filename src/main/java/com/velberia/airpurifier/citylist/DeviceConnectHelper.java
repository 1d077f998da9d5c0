/*
 * Drives one run that hands a Wi-Fi device the phone's network credentials. A scan finds the
 * device's own access point and the phone joins it. The ssid and password are then sent over a
 * device session, and the phone returns to its former network to wait for the device's answer, all
 * within timeoutMillis. Every step posts to the one shared handler and works on this object's
 * fields. Every ending (device found, failure or timeout) goes through release before the listener
 * is told.
 */
package com.velberia.airpurifier.citylist;

import android.content.BroadcastReceiver;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.galbemex.app.AppHolder;
import com.galbemex.wifi.DataCallback;
import com.galbemex.wifi.WifiCallback;
import com.galbemex.wifi.WifiDeviceInfo;
import com.galbemex.device.EasyLinkConfig;
import com.alraren.AlraRenClient;
import com.alraren.AlraRenListener;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;

import java.util.List;

/**
 * 设备连接帮助类
 *
 */
public final class DeviceConnectHelper {

    static final String TAG = "DeviceConnectHelper";

    /**
     * Created by SendConfigTask; non-null means the credentials have been sent in this run.
     */
    WifiCallback deviceSession;

    public EasyLinkConfig localTask;

    public AlraRenClient alraRenTask;

    public DeviceConnectListener listener;

    /**
     * Network the phone was on before it joined the device AP: code holds its network id and
     * message its BSSID. Stays null until an AP is chosen.
     */
    CodeMessage previousNetwork;

    /**
     * Overall timeout in ms, 60000 by default; it is also passed to the device session while
     * waiting for the answer.
     */
    public int timeoutMillis;

    public String ssid;

    public String password;

    public String bssid;

    public int connectMode;

    public String deviceId;

    /**
     * Must be set before startListening, because the timeout and every step of the run are posted
     * on it.
     */
    public Handler handler;

    public HandlerThread workerThread;

    /**
     * True while scanReceiver is registered, so it is registered and unregistered at most once per
     * scan cycle.
     */
    volatile boolean receiverRegistered = false;

    /**
     * Set when scanning stops, so a scan broadcast that arrives later is ignored by
     * ScanResultReceiver.
     */
    volatile boolean scanCancelled = false;

    /**
     * Network id recorded by SendConfigTask while the phone is on the device AP; -1 means there is
     * nothing to remove.
     */
    int savedNetworkId = -1;

    public AlraRenListener alraRenCallback = new AlraRenCallback(this);

    public DataCallback deviceCallback = new DeviceCallbackAdapter(this);

    private Runnable timeoutTask;

    BroadcastReceiver scanReceiver = new ScanResultReceiver(this);

    NetworkListener wifiListener = new WifiStateListener(this);

    public DeviceConnectHelper(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        this.timeoutMillis = 60000;
    }

    public final void stopConnecting() {
        // ConnectStateMap turns the ConnectMode constant into a case: case 1 stops the AlraRen
        // client and case 2 stops the local EasyLink task.
        switch (ConnectStateMap.stateMap[getConnectType() - 1]) {
            case 1:
                if (alraRenTask != null) {
                    alraRenTask.stop();
                }
                break;
            case 2:
                if (localTask != null) {
                    localTask.stopEasyLink();
                }
                break;
            default:
                break;
        }
    }

    public final int getConnectType() {
        int ret = ConnectMode.UNKNOWN;
        switch (connectMode) {
            // Two mode codes give EASY_CONNECT and one gives LOCAL; any other value, including the
            // default 0, stays UNKNOWN.
            case 1000000001:
            case 1000000003:
                ret = ConnectMode.EASY_CONNECT;
                break;
            case 1000000002:
                ret = ConnectMode.LOCAL;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Clears what a previous run left behind before a new one starts.
     */
    public final void resetState() {
        scanCancelled = false;
        previousNetwork = null;
        deviceSession = null;
        deviceId = null;
    }

    /**
     * Follows the Wi-Fi changes of this run and arms the overall timeout.
     */
    public final void startListening() {
        NetWorkHelper.getInstance().addListener(wifiListener);
        scheduleTimeout();
    }

    static void notifyDeviceFound(DeviceConnectHelper helper, WifiDeviceInfo info) {
        helper.release();
        if (helper.listener != null) {
            helper.listener.onDeviceFound(info);
        }
    }

    /**
     * The device took the credentials and leaves its AP, so the phone goes back to its own network.
     */
    static void onWifiInfoSent(DeviceConnectHelper helper) {
        helper.restoreOldAp(true);
    }

    static void retryConnect(DeviceConnectHelper helper) {
        // Sends the credentials again by posting a new SendConfigTask; this relies on wifiListener
        // being a WifiStateListener.
        helper.handler.post(new SendConfigTask((WifiStateListener) helper.wifiListener));
    }

    public final void scheduleTimeout() {
        // The task is created once and reused. A second call removes the pending task first, so
        // the countdown restarts from now and only one timeout can fire.
        if (timeoutTask == null) {
            timeoutTask = new ConnectTimeoutTask(this);
        } else {
            handler.removeCallbacks(timeoutTask);
        }
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    final void stopLocalTask() {
        if (localTask != null) {
            localTask.stopEasyLink();
        }
    }

    final void unregisterScanReceiver() {
        // Set before the registration check, so pending scan results are dropped even if the
        // receiver was never registered.
        scanCancelled = true;
        CmLogger.debug(TAG, "unregisterScanApReceiver");
        if (receiverRegistered) {
            receiverRegistered = false;
            AppHolder.getInstance().app.unregisterReceiver(scanReceiver);
        }
    }

    final void closeSession() {
        if (deviceSession != null) {
            deviceSession.onDisconnect();
        }
    }

    void restoreOldAp(boolean isDeviceSession) {
        // 移除配置过的熔断宝AP
        if (savedNetworkId != -1) {
            NetWorkHelper.getInstance().wifiManager.removeNetwork(savedNetworkId);
            savedNetworkId = -1;
        }
        if (previousNetwork != null) {
            List<WifiConfiguration> configList;
            configList = NetWorkHelper.getInstance().wifiManager.getConfiguredNetworks();
            if (configList != null && !configList.isEmpty()) {
                // If no configured network has the saved BSSID, the saved id is used.
                int newId = previousNetwork.code;
                String newSsid = "";
                boolean flag;
                for (WifiConfiguration configuredNetwork : configList) {
                    // A configured network with the saved BSSID wins, and its id is written back
                    // into previousNetwork.code so WifiStateListener can recognise the return by
                    // id. Example: saved id 5, matching entry 7 → reconnect to 7 and code becomes
                    // 7.
                    if (previousNetwork.message != null && TextUtils.equals(configuredNetwork.BSSID, previousNetwork.message)) {
                        newId = configuredNetwork.networkId;
                        previousNetwork.code = configuredNetwork.networkId;
                        newSsid = configuredNetwork.SSID;
                        break;
                    }
                }
                flag = NetWorkHelper.getInstance().reconnectToNetwork(newId);
                CmLogger.warn(TAG, "restore old AP: " + newSsid + "(" + newId + ") " + flag);
                // Only a restore during the run reports failure 4. Release passes false because
                // onConnectFailed calls release, which would otherwise report again.
                if (isDeviceSession && !flag) {
                    onConnectFailed(4);
                }
            }
        }
    }

    final void onConnectFailed(int errorCode) {
        CmLogger.warn(TAG, "onConnectFailed: " + errorCode);
        // Tears down before notifying, so the listener never sees a helper that is still scanning
        // or timing.
        release();
        if (listener != null) {
            listener.onConnectFailed(errorCode);
        }
    }

    public final void release() {
        stopConnecting();
        stopLocalTask();
        unregisterScanReceiver();
        closeSession();
        NetWorkHelper.getInstance().removeListener(wifiListener);
        if (handler != null) {
            // Drops every pending post on the handler, including the timeout, delayed scans and
            // credential sends.
            handler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        // Runs last, so the phone goes back to its former network only after scanning, tasks and
        // listeners have stopped.
        restoreOldAp(false);
    }
}
