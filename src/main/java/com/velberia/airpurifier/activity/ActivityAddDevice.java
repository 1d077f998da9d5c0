package com.velberia.airpurifier.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.base.log.CmLog;
import com.cm.kinfoc.HashUtil;
import com.cm.kinfoc.ReportTracker;
import com.galbemex.common.util.DebugConfig;
import com.galbemex.common.util.SettingsStore;
import com.galbemex.device.EasyLinkConfig;
import com.galbemex.universal.R;
import com.device.activator.DeviceActivator;
import com.velberia.airpurifier.activity.adddevice.AddDeviceFailedFragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceNameFragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceStep1Fragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceStep22Fragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceStep2Fragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceWifiFragment;
import com.velberia.airpurifier.activity.adddevice.AddUnauthDeviceFragment;
import com.velberia.airpurifier.activity.adddevice.ChangePwdPromptFragment;
import com.velberia.airpurifier.activity.adddevice.CheckWifiFragment;
import com.velberia.airpurifier.activity.adddevice.DeviceRenameFragment;
import com.velberia.airpurifier.activity.adddevice.OfflinePromptFragment;
import com.velberia.airpurifier.activity.adddevice.QrScanFragment;
import com.velberia.airpurifier.activity.adddevice.WaitingFragment;
import com.velberia.airpurifier.connect.ConnectModeSwitchMap;
import com.velberia.airpurifier.connect.ConnectorCheckTask;
import com.velberia.airpurifier.connect.ConnectorHandler;
import com.velberia.airpurifier.connect.DeviceConnector;
import com.velberia.airpurifier.util.Band;
import com.velberia.airpurifier.util.SecurityType;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.ralsadex.sdk.device.event.DeviceEventDispatcher;
import com.ralsadex.service.AccountSdk;
import com.ralsadex.sdk.service.TclSdk;
import com.wifilink.core.udp.EasyLinkSender;
import com.wifilink.core.udp.ReceiveTask;
import com.wifilink.core.udp.SendTask;
import com.wifilink.easylink.EasyLinkApi;
import com.wifilink.easylink.EasyLinkParams;
import com.wifilink.smartconfig.SmartConfigSender;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.NetworkStatus;
import com.xxx.framework.ui.toast.CustomToast;

import java.net.DatagramSocket;
import java.net.SocketException;

public class ActivityAddDevice extends AirpurifierBaseActivity implements NetworkListener {
    public boolean changePassword = false;

    private boolean unauthAdd = false;
    private boolean offlinePromote = false;
    private boolean changeName = false;
    private boolean setPasswd = false;
    boolean wifiConnecting = false;

    public int deviceType; // 设备类型
    private String ssid;
    private String bssid;
    private int capabilities;
    int retryCount;
    private int wifiType;
    public String password;
    DeviceActivator ableLinker;
    DeviceActivator ableMxLinker;
    FragmentManager fragmentManager;

    private QrScanFragment scanFragment;
    AddDeviceNameFragment passwordSetFragment;
    private AddDeviceStep2Fragment helpFragment;
    AddDeviceStep22Fragment connectFragment;
    private AddDeviceStep1Fragment wifiListFragment;
    private CheckWifiFragment wifiConnectFragment;
    AddDeviceWifiFragment wifiPwdFragment;
    WaitingFragment connectingFragment;
    private AddUnauthDeviceFragment setPasswdFragment;
    private ChangePwdPromptFragment modeFragment;
    private DeviceRenameFragment changeNameFragment;
    private OfflinePromptFragment offlineFragment;
    AddDeviceFailedFragment retryFragment;

    BroadcastReceiver closeDialogReceiver;

    //用于上传打点数据
    public int errorGuide;
    int passwordStep;
    int wifiGuide;
    int step0;
    private int step1;
    int step2;
    int step3;
    int scanTime;
    int step4;
    int named;
    private int lastPage;
    int currentPage;
    private int startTime;

    String deviceId;
    int pid;
    String deviceName;

    void showPasswordSetFragment(Bundle bundle) {
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        if (passwordSetFragment == null) {
            passwordSetFragment = new AddDeviceNameFragment();
            f.a(passwordSetFragment);
            passwordSetFragment.listener = new PasswordSetCallback(this);
        } else {
            f.c(passwordSetFragment);
        }
        Bundle args = passwordSetFragment.i_2;
        if (args != null) {
            args.putAll(bundle);
        } else {
            passwordSetFragment.a(bundle);
        }
        passwordSetFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        f.b();
        setCurrentPage(7);
        reportOperation(1);
    }

    // true while less than five seconds have passed since the given uptime
    static boolean isWithinFiveSeconds(long startUptime) {
        long elapsed = SystemClock.uptimeMillis() - startUptime;
        DebugConfig.isDebug();
        return elapsed < 5000L;
    }

    void showWifiPasswordFragment() {
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        if (wifiPwdFragment == null) {
            wifiPwdFragment = new AddDeviceWifiFragment();
            f.a(wifiPwdFragment);
            wifiPwdFragment.listener = new WifiPasswordCallback(this);
        } else {
            f.c(wifiPwdFragment);
        }
        wifiPwdFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        f.b();
        setCurrentPage(2);
        reportOperation(1);
    }

    void showRetryFragment(int reason) {
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        retryCount++;
        if (retryFragment == null) {
            retryFragment = new AddDeviceFailedFragment();
            f.a(retryFragment);
            retryFragment.listener = new RetryCallback(this);
        } else {
            f.c(retryFragment);
        }
        retryFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        retryFragment.isRetry = retryCount > 1;
        f.b();
        setCurrentPage(6);
        int operation;
        if (reason == 1) {
            operation = 1;
        } else if (reason == 2) {
            operation = 12;
        } else if (reason == 4) {
            operation = 13;
        } else if (reason == 3) {
            operation = 14;
        } else if (reason == 5) {
            operation = 18;
        } else {
            operation = -1;
        }
        reportOperation(operation);
    }

    void startConnectFragment() {
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        if (connectFragment != null) {
            connectFragment.cancelScan();
            connectFragment = null;
        }
        stopAbleLink();
        stopAbleMxLink();
        stopTclLink();
        connectFragment = new AddDeviceStep22Fragment();
        if (wifiPwdFragment == null) {
            CustomToast.makeText(this, "\u6ca1\u6709SSID", 0).show();
        } else {
            connectFragment.timeoutSeconds = 60;
            connectFragment.a(wifiPwdFragment.getWifiArgs());
            f.a(connectFragment);
            connectFragment.listener = new ConnectCallback(this);
            connectFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                    : R.string.xlistview_footer_hint_ready;
            f.b();
            setCurrentPage(4);
            reportOperation(1);
        }
    }

    void showConnectConfirmDialog() {
        ConfirmAction action = new ConfirmAction(this);
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout;
        View confirmView;
        if (deviceType != 2000000001 && deviceType != 2000000002) {
            layout = (LinearLayout) inflater.inflate(R.layout.dlg_add_device_step_x_confirm, null);
            layout.findViewById(R.id.title);
            TextView desc = (TextView) layout.findViewById(R.id.desc1);
            layout.findViewById(R.id.desc2);
            if (deviceType == 1000000003) {
                desc.setText(R.string.txt_add_device_step2_2_connection_dialog);
            }
            if (deviceType == 2000001000) {
                desc.setText(R.string.txt_add_device_step2_2_connection_dialog_tcl);
            }
            confirmView = (Button) layout.findViewById(R.id.confirm);
        } else {
            layout = (LinearLayout) inflater.inflate(R.layout.dlg_add_device_step_x_confirm_for_able, null);
            confirmView = (TextView) layout.findViewById(R.id.confirm);
        }
        confirmView.setOnClickListener(new ConfirmClickListener(this, dialog, action));
        dialog.show();
        dialog.getWindow().setContentView(layout);
    }

    void startDeviceLink() {
        if (deviceType != 1000000001 && deviceType != 1000000003 && deviceType != 1000000002) {
            if (deviceType == 2000000001) {
                CmLog.d("ABLE", "start link");
                ableLinker = new DeviceActivator(this, 6);
                Bundle wifiArgs = wifiPwdFragment.getWifiArgs();
                ableLinker.start(wifiArgs.getString("ssid"), wifiArgs.getString("passwd"), new AbleLinkCallback(this));
            } else if (deviceType == 2000000002) {
                CmLog.d("ABLE_MX", "start link");
                ableMxLinker = new DeviceActivator(this, 2);
                Bundle wifiArgs = wifiPwdFragment.getWifiArgs();
                ableMxLinker.start(wifiArgs.getString("ssid"), wifiArgs.getString("passwd"),
                        new AbleMxLinkCallback(this));
            } else if (deviceType == 2000001000) {
                TclSdk.init(getApplicationContext());
                AccountSdk.getInstance();
                DeviceEventDispatcher.listener = new TclEventListener(this);
                CmLog.d("TCL", "start link");
                Bundle wifiArgs = wifiPwdFragment.getWifiArgs();
                AccountSdk.getInstance().startConfig(this, wifiArgs.getString("ssid"), wifiArgs.getString("passwd"),
                        new TclConfigCallback(this));
            }
        } else if (connectFragment != null) {
            AddDeviceStep22Fragment fragment = connectFragment;
            fragment.startTime = System.currentTimeMillis();
            Bundle args = fragment.i_2;
            String wifiSsid = args.getString("ssid");
            String wifiPasswd = args.getString("passwd");
            if (fragment.connector == null) {
                fragment.connector = new DeviceConnector(wifiSsid, wifiPasswd);
                fragment.connector.timeoutMs = fragment.timeoutSeconds * 1000;
                fragment.connector.listener = fragment;
            } else {
                DeviceConnector existing = fragment.connector;
                existing.ssid = wifiSsid;
                existing.password = wifiPasswd;
            }
            fragment.connector.deviceType = ((ActivityAddDevice) fragment.u).deviceType;
            DeviceConnector connector = fragment.connector;
            connector.handlerThread = new HandlerThread("DeviceConnector");
            connector.handlerThread.start();
            connector.handler = new ConnectorHandler(connector.handlerThread.getLooper(), connector);
            String currentSsid = NetWorkHelper.getInstance().getSSID();
            if (currentSsid != null && currentSsid.equals(connector.ssid)) {
                connector.bssid = NetWorkHelper.getInstance().getBSSID();
            }
            if (!TextUtils.isEmpty(connector.ssid)) {
                connector.resetState();
                String currentBssid = NetWorkHelper.getInstance().getBSSID();
                NetWorkHelper helper = NetWorkHelper.getInstance();
                int ipAddress;
                if (helper.wifiInfo != null) {
                    ipAddress = helper.wifiInfo.getIpAddress();
                } else {
                    ipAddress = 0;
                }
                switch (ConnectModeSwitchMap.TABLE[connector.getConfigMode() - 1]) {
                    case 1: {
                        connector.smartConfig = new SmartConfigSender(connector.timeoutMs);
                        SmartConfigSender sender = connector.smartConfig;
                        sender.listener = connector.smartConfigListener;
                        if (sender.listener != null && sender.sendHandler == null) {
                            HandlerThread thread = new HandlerThread("SendThread");
                            thread.start();
                            sender.sendHandler = new Handler(thread.getLooper());
                        }
                        connector.smartConfig.start(currentBssid, connector.password, ipAddress);
                        break;
                    }
                    case 2: {
                        connector.easyLinkConfig = new EasyLinkConfig(connector.ssid, connector.password, "ig2_air",
                                connector.timeoutMs);
                        connector.easyLinkConfig.listener = connector.easyLinkListener;
                        EasyLinkConfig config = connector.easyLinkConfig;
                        Log.i("EasyLinkConfig", "Start Easylink");
                        try {
                            EasyLinkParams params = new EasyLinkParams(currentBssid, ipAddress);
                            config.api.params = params;
                            EasyLinkApi api = config.api;
                            if (!api.started) {
                                api.started = true;
                                try {
                                    EasyLinkParams apiParams = api.params;
                                    int timeout = api.timeout;
                                    api.sender = new EasyLinkSender(api.ssid, api.key, apiParams, api.extraData, timeout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                EasyLinkSender easyLinkSender = api.sender;
                                easyLinkSender.stopped = false;
                                easyLinkSender.finished = false;
                                new Thread(new SendTask(easyLinkSender)).start();
                                easyLinkSender.port = 8091;
                                try {
                                    easyLinkSender.socket = new DatagramSocket(easyLinkSender.port);
                                } catch (SocketException e) {
                                    e.printStackTrace();
                                }
                                easyLinkSender.receiveThread = new Thread(new ReceiveTask(easyLinkSender));
                                easyLinkSender.receiveThread.start();
                                break;
                            }
                            if (api.sender != null) {
                                api.reset();
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    default:
                        break;
                }
            }
            connector.handler.postDelayed(new ConnectorCheckTask(connector), 20000L);
            connector.startListening();
        }
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        if (connectingFragment == null) {
            connectingFragment = new WaitingFragment();
            if (deviceType != 2000000001 && deviceType != 2000000002) {
                connectingFragment.timeoutSeconds = 60;
            } else {
                connectingFragment.timeoutSeconds = 99;
                connectingFragment.deviceType = deviceType;
            }
            f.a(connectingFragment);
            connectingFragment.listener = new ConnectingCallback(this);
        } else {
            f.c(connectingFragment);
        }
        WaitingFragment waiting = connectingFragment;
        int titleRes;
        if (changePassword) {
            titleRes = R.string.txt_change_dev_password;
        } else {
            titleRes = R.string.xlistview_footer_hint_ready;
        }
        waiting.titleRes = titleRes;
        if (waiting.titleView != null) {
            waiting.titleView.setText(titleRes);
        }
        f.b();
        setCurrentPage(5);
        reportOperation(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetWorkHelper.getInstance().addListener(this);
        refreshWifiState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetWorkHelper.getInstance().removeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_activity_add_device);

        readWifiInfo();
        startTime = (int) (System.currentTimeMillis() / 1000);
        closeDialogReceiver = new HomeKeyReceiver2(this);
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        fragmentManager = baseFragmentManager;

        unauthAdd = getIntent().getBooleanExtra("AddDeviceUnAuth", false);
        setPasswd = getIntent().getBooleanExtra("setPasswd", false);
        changePassword = getIntent().getBooleanExtra("to_change_password", false);
        changeName = getIntent().getBooleanExtra("to_change_name", false);
        offlinePromote = getIntent().getBooleanExtra("to_offline_promote", false);

        refreshWifiState();
        if (wifiConnecting) {
            return;
        }
        if (unauthAdd) {
            setCurrentPage(10);
            FragmentTransaction f = fragmentManager.a();
            hideFragments(f);
            if (setPasswdFragment == null) {
                setPasswdFragment = new AddUnauthDeviceFragment();
                f.a(setPasswdFragment);
                if (setPasswd) {
                    Bundle args = new Bundle();
                    args.putBoolean("setPasswdFlag", setPasswd);
                    setPasswdFragment.a(args);
                }
                setPasswdFragment.listener = new AddDeviceFinishCallback(this);
            } else {
                f.c(setPasswdFragment);
            }
            setPasswdFragment.titleResId = setPasswd ? R.string.hint_device_password
                    : R.string.xlistview_footer_hint_ready;
            f.a();
            return;
        }
        if (changePassword) {
            deviceType = getIntent().getIntExtra("pid", 0);
            setCurrentPage(12);
            showModeFragment();
            return;
        }
        if (changeName) {
            setCurrentPage(11);
            FragmentTransaction f = fragmentManager.a();
            hideFragments(f);
            if (changeNameFragment == null) {
                changeNameFragment = new DeviceRenameFragment();
                f.a(changeNameFragment);
                changeNameFragment.listener = new AddDeviceCloseCallback(this);
            } else {
                f.c(changeNameFragment);
            }
            f.b();
            return;
        }
        if (offlinePromote) {
            setCurrentPage(13);
            FragmentTransaction f = fragmentManager.a();
            hideFragments(f);
            if (offlineFragment == null) {
                offlineFragment = new OfflinePromptFragment();
                f.a(offlineFragment);
                offlineFragment.callback = new AddDeviceNetworkCheckCallback(this);
            } else {
                f.c(offlineFragment);
            }
            offlineFragment.titleRes = R.string.txt_title_offline_device;
            f.b();
            return;
        }

        setCurrentPage(1);
        showScanFragment();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
    }

    final void showWifiLost() {
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        if (wifiConnectFragment == null) {
            wifiConnectFragment = new CheckWifiFragment();
            f.a(wifiConnectFragment);
            wifiConnectFragment.callback = new AddDeviceWifiCallback(this);
        } else {
            f.c(wifiConnectFragment);
        }
        Fragment fragment = wifiConnectFragment;
        Logger2.info(getClass(), "dbg onWifiConnectLost" + wifiConnectFragment.b() + " " + wifiConnectFragment.n + " "
                + (fragment.b() && !fragment.A && fragment.J != null && fragment.J.getWindowToken() != null
                        && fragment.J.getVisibility() == View.VISIBLE)
                + wifiConnectFragment.q + " " + wifiConnectFragment.B + " "
                + wifiConnectFragment.A);
        wifiConnectFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        f.b();

        setCurrentPage(9);
        reportOperation(1);
    }

    final void stopAbleLink() {
        if (deviceType == 2000000001 && ableLinker != null) {
            ableLinker.stop();
        }
    }

    final void stopAbleMxLink() {
        if (deviceType == 2000000002 && ableMxLinker != null) {
            ableMxLinker.stop();
        }
    }

    final void stopTclLink() {
        if (deviceType == 2000001000) {
            AccountSdk.getInstance().stopConfig(this);
        }
    }

    final void showScanFragment() {
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        if (scanFragment == null) {
            scanFragment = new QrScanFragment();
            f.a(scanFragment);
            scanFragment.listener = new AddDeviceLinkCallback(this);
        } else {
            scanFragment.i();
            f.c(this.scanFragment);
        }
        f.b();
    }

    final void showModeFragment() {
        FragmentTransaction f = fragmentManager.a();
        hideFragments(f);
        if (modeFragment == null) {
            modeFragment = new ChangePwdPromptFragment();
            f.a(modeFragment);
            modeFragment.callback = new AddDeviceNetworkRetryCallback(this);
        } else {
            f.c(modeFragment);
        }
        modeFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        f.b();
    }

    private void hideFragments(FragmentTransaction f) {
        if (wifiConnectFragment != null) {
            f.b(wifiConnectFragment);
        }
        if (connectingFragment != null) {
            f.b(connectingFragment);
            connectingFragment = null;
        }
        if (wifiListFragment != null) {
            f.b(wifiListFragment);
        }
        if (helpFragment != null) {
            f.b(helpFragment);
        }
        if (connectFragment != null) {
            f.b(connectFragment);
        }
        if (wifiPwdFragment != null) {
            f.b(wifiPwdFragment);
        }
        if (passwordSetFragment != null) {
            f.b(passwordSetFragment);
        }
        if (setPasswdFragment != null) {
            f.b(setPasswdFragment);
        }
        if (changeNameFragment != null) {
            f.b(changeNameFragment);
        }
        if (modeFragment != null) {
            f.b(modeFragment);
        }
        if (offlineFragment != null) {
            f.b(offlineFragment);
        }
        if (retryFragment != null) {
            f.b(retryFragment);
        }
    }

    @Override
    public final void onConnected() {
        Logger2.info(getClass(), "dbg onWifiConnected");
        refreshWifiState();
    }

    @Override
    public final void onDisconnected() {
        refreshWifiState();
    }

    private void refreshWifiState() {
        readWifiInfo();
        if (changeName || changePassword || unauthAdd || offlinePromote || setPasswd) {
            return;
        }
        if (NetWorkHelper.getInstance().networkState == NetworkStatus.WIFI) {
            ScanResult info = NetWorkHelper.getInstance().findCurrentScanResult();
            if (info != null) {
                if (wifiConnecting) {
                    if (WifiSecurityUtils.getBand(info) == Band.BAND_2_4G) {
                        wifiConnecting = false;
                    }
                } else {
                    if (WifiSecurityUtils.getBand(info) == Band.BAND_5G) {
                        wifiConnecting = true;
                        showWifiLost();
                    }
                }
            } else {
                wifiConnecting = false;
            }
        } else {
            if (!wifiConnecting) {
                wifiConnecting = true;
                showWifiLost();
            }
        }
    }

    @Override
    public final void onNetworkEvent(int networkState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportOperation(4);
            if (connectFragment != null) {
                connectFragment.cancelScan();
            }
            stopAbleLink();
            stopAbleMxLink();
            stopTclLink();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        int _errorGuide = errorGuide;
        int _wifiGuide = wifiGuide;
        int _step0 = step0;
        int _step1 = step1;
        int _step2 = step2;
        int _step3 = step3;
        int _scan_time = scanTime;
        int _step4 = step4;
        int _named = named;
        int _passwordStep = passwordStep;
        String _ssid = ssid;
        int _capabilities = capabilities;
        int _wifiType = wifiType;
        String _bssid = bssid;
        int _passwordLen = password == null ? 0 : password.length();

        boolean report = SettingsStore.getInstance().getBoolean("user_data_upload", true);
        int runCounts = SettingsStore.getInstance().getInt("add_new_device_runcounts");

        if (report) {
            String params = String.format("uptime=%d&errorguide=%d&wifiguide=%d&step0=%d&step1=%d&step2=%d&step3=%d&scantime=%d&step4=%d&named=%d&password=%d&runcounts=%d&wifi_ssid=%s&capabilities=%d&wifi_type=%d&wifi_mac=%s&is_pwd=%d",
                    System.currentTimeMillis() / 1000, _errorGuide, _wifiGuide, _step0,
                    _step1, _step2, _step3, _scan_time, _step4, _named,
                    _passwordStep, runCounts,
                    _ssid, _capabilities,
                    _wifiType, _bssid, _passwordLen);
            ReportTracker.getInstance().report("lbap_adddev", params);
        }
        super.finish();
    }

    final void setCurrentPage(int toPage) {
        lastPage = currentPage;
        currentPage = toPage;
    }

    public final void reportOperation(int operation) {
        int _lastpage = lastPage;
        int _pageid = currentPage;
        int _settingId = startTime;
        String _deviceid = deviceId;
        String _name = deviceName;
        String _ssid = ssid;
        int _cap = capabilities;
        int _wt = wifiType;
        String _bssid = bssid;
        String _phash = password;
        int _pid = pid;

        int runCounts = SettingsStore.getInstance().getInt("add_new_device_runcounts");

        int _passwordLen = 0;
        String p2 = "";
        if (_phash != null) {
            _passwordLen = _phash.length();
            p2 = HashUtil.hash(_phash + "LYDLYJ");
        }

        String params = String.format("uptime=%d&pagesource=%d&pageid=%d&operation=%d&setting_id=%d&deviceid=%s&named=%s&runcounts=%d&wifi_ssid=%s&capabilities=%d&wifi_type=%d&wifi_mac=%s&is_pwd=%d&phash=%s&pid=%d",
                System.currentTimeMillis() / 1000, _lastpage, _pageid, operation, _settingId, _deviceid, _name,   runCounts,
                _ssid, _cap, _wt, _bssid, _passwordLen, p2, _pid);
        ReportTracker.getInstance().report("lbap_add_dev2", params);
    }

    private void readWifiInfo() {
        try {
            ssid = NetWorkHelper.getInstance().getSSID();
            bssid = NetWorkHelper.getInstance().getBSSID();
            ScanResult scanResult = NetWorkHelper.getInstance().findCurrentScanResult();
            if (scanResult != null) {
                int type = WifiSecurityUtils.getSecurityType(scanResult);
                if (type == SecurityType.OPEN) {
                    capabilities = 0;
                } else if (type == SecurityType.WEP) {
                    capabilities = 1;
                } else if (type == SecurityType.WPA_PSK) {
                    capabilities = 2;
                } else if (type == SecurityType.WPA2_PSK) {
                    capabilities = 3;
                } else if (type == SecurityType.WPA_WPA2_PSK) {
                    capabilities = 4;
                } else if (type == SecurityType.WPA3_PSK) {
                    capabilities = 5;
                } else if (type == SecurityType.UNKNOWN) {
                    capabilities = 6;
                }
                int band = WifiSecurityUtils.getBand(scanResult);
                if (band == Band.BAND_2_4G) {
                    wifiType = 1;
                } else if (band == Band.BAND_5G) {
                    wifiType = 2;
                }
            }
        } catch (Exception e) {
        }
    }
}
