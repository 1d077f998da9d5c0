/*
 * Runs the whole add-device flow in one activity by swapping fragments in a single container and
 * starting Wi-Fi provisioning for the chosen device. onCreate reads intent extras to pick the
 * entry screen: unauthorized add, password change, rename, offline prompt, or the default QR scan.
 * Every show method follows the same order: hideFragments, then add or reshow its own fragment,
 * commit, record the page with setCurrentPage, and report it. startDeviceLink picks a provisioning
 * path from deviceType: a DeviceActivator, an SDK config call, or a DeviceConnectHelper worker
 * thread sending over UDP, then shows a countdown screen. Wi-Fi state is re-read on resume and on
 * connectivity callbacks, and finish uploads the collected counters.
 */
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
import android.widget.Toast;

import com.alraren.AlraRenClient;
import com.alraren.packet.ConnectSession;
import com.alraren.packet.DeviceRequest;
import com.alraren.udp.session.AckReceiver;
import com.alraren.udp.session.PacketSendTask;
import com.alraren.udp.session.UdpTransmitter;
import com.cm.base.log.CmLogger;
import com.cm.kinfoc.ReportTracker;
import com.galbemex.common.util.DebugConfig;
import com.galbemex.device.core.SettingsStore;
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
import com.velberia.airpurifier.citylist.ConnectHandler;
import com.velberia.airpurifier.citylist.ConnectStateMap;
import com.velberia.airpurifier.citylist.DelayedScanTask;
import com.velberia.airpurifier.citylist.DeviceConnectHelper;
import com.velberia.airpurifier.util.Band;
import com.xxx.framework.network.SecurityType;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.ralsadex.device.DeviceInfoCollector;
import com.ralsadex.service.AccountSdk;
import com.ralsadex.service.PushSdk;
import com.xxx.framework.util.Logger2;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.NetworkStatus;
import com.xxx.framework.widget.ToastHelper;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Registered as a NetworkListener only between onResume and onPause, so onConnected and
 * onDisconnected re-check Wi-Fi only while the activity is in the foreground.
 */
public class ActivityAddDevice extends AirpurifierBaseActivity implements NetworkListener {
    /**
     * Set from the "to_change_password" extra; every screen uses it to choose between the
     * change-password title and the default title.
     */
    public boolean changePassword = false;

    private boolean unauthAdd = false;
    private boolean offlinePromote = false;
    private boolean changeName = false;
    private boolean setPasswd = false;
    /**
     * Set when the check-Wi-Fi screen has been triggered, so showWifiLost runs once per loss
     * instead of on every callback. It is cleared on a 2.4 GHz network or when no scan result
     * matches, and onCreate stops early while it is set.
     */
    boolean wifiConnecting = false;

    public int deviceType; // 设备类型
    private String ssid;
    private String bssid;
    /**
     * Security code written by readWifiInfo, from 0 for NONE through 6 for EAP; it keeps its
     * previous value when the type matches none of those.
     */
    private int capabilities;
    /**
     * Counts calls to showRetryFragment; from the second failure on, the retry screen uses the
     * white theme.
     */
    int retryCount;
    int configResult;
    int actionState;
    /**
     * 1 for a 2.4 GHz network and 2 for 5 GHz, as set by readWifiInfo; it stays 0 until a scan
     * result is found.
     */
    private int wifiType;
    public String password;
    /**
     * Created afresh by startDeviceLink for deviceType 2000000001 and stopped by stopAbleLink;
     * ableMxLinker plays the same role for 2000000002.
     */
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

    /**
     * Registered once in onCreate; onStop or onDestroy, whichever runs first, unregisters it and
     * nulls it so the other does not unregister it again.
     */
    BroadcastReceiver closeDialogReceiver;

    //用于上传打点数据
    public int errorGuide;
    /**
     * These counters are only read by finish, which sends them in the "lbap_adddev" report.
     */
    int passwordStep;
    int wifiGuide;
    int step0;
    private int step1;
    int step2;
    int step3;
    int scanTime;
    int step4;
    int named;
    /**
     * Previous page id, set by setCurrentPage and reported as pagesource.
     */
    private int lastPage;
    int currentPage;
    /**
     * Start time in whole seconds since the epoch, taken in onCreate and reported as setting_id.
     */
    private int startTime;

    /**
     * deviceId and deviceName are sent in reportOperation through %s, so a null value appears as
     * the text "null".
     */
    String deviceId;
    int pid;
    String deviceName;

    /**
     * Shows page 7. A caller's Bundle is merged into the fragment's existing arguments when there
     * are any, so earlier keys survive and matching keys are overwritten; on the first show the
     * Bundle becomes the arguments directly.
     */
    void showPasswordSetFragment(Bundle bundle) {
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        if (passwordSetFragment == null) {
            passwordSetFragment = new AddDeviceNameFragment();
            f.add(R.id.fragmentContents, passwordSetFragment);
            // The listener is attached only when the fragment is first created; a reshow keeps the
            // same callback object.
            passwordSetFragment.listener = new AddDeviceNamedCallback(this);
        } else {
            f.show(passwordSetFragment);
        }
        Bundle args = passwordSetFragment.getArguments();
        if (args != null) {
            args.putAll(bundle);
        } else {
            passwordSetFragment.setArguments(bundle);
        }
        passwordSetFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, at the cost of losing it if that state is later restored.
        f.commitAllowingStateLoss();
        setCurrentPage(7);
        reportOperation(1);
    }

    // true while less than five seconds have passed since the given uptime
    static boolean isWithinFiveSeconds(long startUptime) {
        // uptimeMillis does not count deep sleep. With a start of 10000 and a current uptime of
        // 14999, elapsed is 4999 and the result is true; at 15000 it becomes false.
        long elapsed = SystemClock.uptimeMillis() - startUptime;
        DebugConfig.isDebug();
        return elapsed < 5000L;
    }

    /**
     * Shows page 2. Its fragment supplies, through getWifiArgs, the "ssid" and "passwd" used later
     * by startConnectFragment and startDeviceLink.
     */
    void showWifiPasswordFragment() {
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        if (wifiPwdFragment == null) {
            wifiPwdFragment = new AddDeviceWifiFragment();
            f.add(R.id.fragmentContents, wifiPwdFragment);
            wifiPwdFragment.listener = new AddDeviceNetworkCallback(this);
        } else {
            f.show(wifiPwdFragment);
        }
        wifiPwdFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        f.commitAllowingStateLoss();
        setCurrentPage(2);
        reportOperation(1);
    }

    /**
     * Shows page 6 and reports a reason-specific operation code.
     */
    void showRetryFragment(int reason) {
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        // Incremented before the theme check: the first failure gives 1, so the normal theme is
        // used, and the second gives 2, so useWhiteTheme is true.
        retryCount++;
        if (retryFragment == null) {
            retryFragment = new AddDeviceFailedFragment();
            f.add(R.id.fragmentContents, retryFragment);
            retryFragment.listener = new DeviceConnectCallback(this);
        } else {
            f.show(retryFragment);
        }
        retryFragment.titleResId = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        retryFragment.useWhiteTheme = retryCount > 1;
        f.commitAllowingStateLoss();
        setCurrentPage(6);
        // Reason maps to operation as 1→1, 2→12, 4→13, 3→14 and 5→18; any other reason reports -1.
        // For example, reason 4 reports operation 13.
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

    /**
     * Always builds a new AddDeviceStep22Fragment rather than reshowing one. The previous
     * fragment's scan is cancelled first, and all three link modes are stopped, so no earlier
     * provisioning attempt keeps running.
     */
    void startConnectFragment() {
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        if (connectFragment != null) {
            connectFragment.cancelScan();
            connectFragment = null;
        }
        stopAbleLink();
        stopAbleMxLink();
        stopTclLink();
        connectFragment = new AddDeviceStep22Fragment();
        // Without wifiPwdFragment there are no Wi-Fi arguments. A short toast is shown and the
        // transaction is never committed, so the hides queued above do not take effect and the
        // current screen stays.
        if (wifiPwdFragment == null) {
            ToastHelper.INSTANCE.makeText(this, "\u6ca1\u6709SSID", Toast.LENGTH_SHORT).show();
        } else {
            // startDeviceLink turns this 60-second value into a 60000 ms timeout when it creates
            // the fragment's DeviceConnectHelper.
            connectFragment.timeoutSeconds = 60;
            connectFragment.setArguments(wifiPwdFragment.getWifiArgs());
            f.add(R.id.fragmentContents, connectFragment);
            connectFragment.listener = new AddDeviceCallback(this);
            connectFragment.titleResId = changePassword ? R.string.txt_change_dev_password
                    : R.string.xlistview_footer_hint_ready;
            f.commitAllowingStateLoss();
            setCurrentPage(4);
            reportOperation(1);
        }
    }

    /**
     * For device types other than the two DeviceActivator types, the generic confirm layout is
     * used, and its desc1 text is replaced for 1000000003 and 2000001000. The confirm view is
     * typed as View so that both the Button and the TextView layouts fit.
     */
    void showConnectConfirmDialog() {
        AddDeviceStateClickListener action = new AddDeviceStateClickListener(this);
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
        // The click both dismisses the dialog and runs AddDeviceStateClickListener, through the
        // DialogDismissClickListener wrapper.
        confirmView.setOnClickListener(new DialogDismissClickListener(this, dialog, action));
        dialog.show();
        // The layout is set on the window after show(), replacing the content the AlertDialog
        // installs when it is first shown.
        dialog.getWindow().setContentView(layout);
    }

    /**
     * Starts provisioning, then always switches to the countdown screen. Types 1000000001,
     * 1000000002 and 1000000003 go through connectFragment's scanner; 2000000001, 2000000002 and
     * 2000001000 use their own linkers; any other type starts nothing but still shows the
     * countdown.
     */
    void startDeviceLink() {
        if (deviceType != 1000000001 && deviceType != 1000000003 && deviceType != 1000000002) {
            if (deviceType == 2000000001) {
                CmLogger.debug("ABLE", "start link");
                ableLinker = new DeviceActivator(this, 6);
                // wifiPwdFragment must already exist here; its Wi-Fi arguments supply the SSID and
                // password passed to the activator.
                Bundle wifiArgs = wifiPwdFragment.getWifiArgs();
                ableLinker.start(wifiArgs.getString("ssid"), wifiArgs.getString("passwd"), new AddDeviceAbleLinkListener(this));
            } else if (deviceType == 2000000002) {
                CmLogger.debug("ABLE_MX", "start link");
                ableMxLinker = new DeviceActivator(this, 2);
                Bundle wifiArgs = wifiPwdFragment.getWifiArgs();
                ableMxLinker.start(wifiArgs.getString("ssid"), wifiArgs.getString("passwd"),
                        new AddDeviceAbleMxLinkListener(this));
            } else if (deviceType == 2000001000) {
                PushSdk.getInstance(getApplicationContext());
                AccountSdk.getInstance();
                DeviceInfoCollector.appContext = new AddDeviceTclReceiverListener(this);
                CmLogger.debug("TCL", "start link");
                Bundle wifiArgs = wifiPwdFragment.getWifiArgs();
                // The matching stopConfig call in stopTclLink uses the same activity as context.
                AccountSdk.getInstance().startConfig(this, wifiArgs.getString("ssid"), wifiArgs.getString("passwd"),
                        new AddDeviceTclConfigListener(this));
            }
        } else if (connectFragment != null) {
            AddDeviceStep22Fragment fragment = connectFragment;
            // The start time is wall-clock milliseconds, while isWithinFiveSeconds measures
            // against uptime.
            fragment.scanStartTime = System.currentTimeMillis();
            Bundle args = fragment.getArguments();
            String wifiSsid = args.getString("ssid");
            String wifiPasswd = args.getString("passwd");
            // The scanner is reused across calls. Its timeout and listener are set only when it is
            // created; on later calls only the SSID and password are refreshed.
            if (fragment.scanner == null) {
                fragment.scanner = new DeviceConnectHelper(wifiSsid, wifiPasswd);
                fragment.scanner.timeoutMillis = fragment.timeoutSeconds * 1000;
                fragment.scanner.listener = fragment;
            } else {
                DeviceConnectHelper existing = fragment.scanner;
                existing.ssid = wifiSsid;
                existing.password = wifiPasswd;
            }
            fragment.scanner.connectMode = ((ActivityAddDevice) fragment.getActivity()).deviceType;
            DeviceConnectHelper connector = fragment.scanner;
            // A new HandlerThread and ConnectHandler are created on every call; the delayed scan
            // task below runs on this looper.
            connector.workerThread = new HandlerThread("DeviceConnector");
            connector.workerThread.start();
            connector.handler = new ConnectHandler(connector.workerThread.getLooper(), connector);
            String currentSsid = NetWorkHelper.getInstance().getSSID();
            // BSSID is taken only when the phone is joined to the same SSID that is being
            // provisioned; otherwise the connector keeps whatever bssid it had.
            if (currentSsid != null && currentSsid.equals(connector.ssid)) {
                connector.bssid = NetWorkHelper.getInstance().getBSSID();
            }
            // With an empty SSID nothing is sent, but the delayed scan and startListening below
            // still run.
            if (!TextUtils.isEmpty(connector.ssid)) {
                connector.resetState();
                String currentBssid = NetWorkHelper.getInstance().getBSSID();
                NetWorkHelper helper = NetWorkHelper.getInstance();
                int ipAddress;
                // When there is no wifiInfo, the IP address passed to the senders is 0.
                if (helper.wifiInfo != null) {
                    ipAddress = helper.wifiInfo.getIpAddress();
                } else {
                    ipAddress = 0;
                }
                // stateMap is indexed by connect type minus one, so connect types start at 1. A
                // mapped value of 1 starts AlraRenClient, 2 starts the EasyLinkConfig UDP session,
                // and any other value sends nothing.
                switch (ConnectStateMap.stateMap[connector.getConnectType() - 1]) {
                    case 1: {
                        connector.alraRenTask = new AlraRenClient(connector.timeoutMillis);
                        AlraRenClient sender = connector.alraRenTask;
                        sender.listener = connector.alraRenCallback;
                        // A dedicated "SendThread" looper for callbacks is created only when a
                        // listener is set and no handler exists yet.
                        if (sender.listener != null && sender.callbackHandler == null) {
                            HandlerThread thread = new HandlerThread("SendThread");
                            thread.start();
                            sender.callbackHandler = new Handler(thread.getLooper());
                        }
                        connector.alraRenTask.start(currentBssid, connector.password, ipAddress);
                        break;
                    }
                    case 2: {
                        connector.localTask = new EasyLinkConfig(connector.ssid, connector.password, "ig2_air",
                                connector.timeoutMillis);
                        connector.localTask.configResultListener = connector.deviceCallback;
                        EasyLinkConfig config = connector.localTask;
                        Log.i("EasyLinkConfig", "Start Easylink");
                        try {
                            DeviceRequest params = new DeviceRequest(currentBssid, ipAddress);
                            config.easyLink.request = params;
                            ConnectSession api = config.easyLink;
                            // The session starts only when it is not already active, and it is
                            // marked active first. An already active session is reset instead, if
                            // it has a worker, and no new send starts.
                            if (!api.active) {
                                api.active = true;
                                try {
                                    DeviceRequest apiParams = api.request;
                                    int timeout = api.port;
                                    api.worker = new UdpTransmitter(api.host, api.key, apiParams, api.callback, timeout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                UdpTransmitter easyLinkSender = api.worker;
                                easyLinkSender.stopped = false;
                                easyLinkSender.closed = false;
                                // Packet sending runs on its own thread. After that, local UDP
                                // port 8091 is bound, and an AckReceiver thread is started on the
                                // same transmitter.
                                new Thread(new PacketSendTask(easyLinkSender)).start();
                                easyLinkSender.port = 8091;
                                try {
                                    easyLinkSender.socket = new DatagramSocket(easyLinkSender.port);
                                } catch (SocketException e) {
                                    e.printStackTrace();
                                }
                                easyLinkSender.worker = new Thread(new AckReceiver(easyLinkSender));
                                easyLinkSender.worker.start();
                                break;
                            }
                            if (api.worker != null) {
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
            // Twenty seconds after the start, DelayedScanTask runs on the connector's worker
            // looper, whether or not anything was sent.
            connector.handler.postDelayed(new DelayedScanTask(connector), 20000L);
            connector.startListening();
        }
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        // hideFragments has just removed and cleared connectingFragment, so a new WaitingFragment
        // is built on every call.
        if (connectingFragment == null) {
            connectingFragment = new WaitingFragment();
            // The countdown is 60 seconds for most types. The two DeviceActivator types get 99
            // seconds and receive deviceType as timeoutStage.
            if (deviceType != 2000000001 && deviceType != 2000000002) {
                connectingFragment.totalSeconds = 60;
            } else {
                connectingFragment.totalSeconds = 99;
                connectingFragment.timeoutStage = deviceType;
            }
            f.add(R.id.fragmentContents, connectingFragment);
            connectingFragment.callback = new AddDeviceCallback2(this);
        } else {
            f.show(connectingFragment);
        }
        WaitingFragment waiting = connectingFragment;
        int titleRes;
        if (changePassword) {
            titleRes = R.string.txt_change_dev_password;
        } else {
            titleRes = R.string.xlistview_footer_hint_ready;
        }
        waiting.titleRes = titleRes;
        // titleView is null until the fragment's view exists, so the text is set directly only
        // when that view is already there.
        if (waiting.titleView != null) {
            waiting.titleView.setText(titleRes);
        }
        f.commitAllowingStateLoss();
        setCurrentPage(5);
        reportOperation(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wi-Fi may have changed while the activity was paused, so state is re-read right after
        // the listener is added again.
        NetWorkHelper.getInstance().addListener(this);
        refreshWifiState();
    }

    @Override
    public void onPause() {
        super.onPause();
        NetWorkHelper.getInstance().removeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, so the device does not sleep during scanning and provisioning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_activity_add_device);

        // Reads SSID, BSSID and security first, so the reports below carry them from the start.
        readWifiInfo();
        startTime = (int) (System.currentTimeMillis() / 1000);
        closeDialogReceiver = new HomeKeyReceiver2(this);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, for example
        // by the Home key.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        fragmentManager = getSupportFragmentManager();

        unauthAdd = getIntent().getBooleanExtra("AddDeviceUnAuth", false);
        setPasswd = getIntent().getBooleanExtra("setPasswd", false);
        changePassword = getIntent().getBooleanExtra("to_change_password", false);
        changeName = getIntent().getBooleanExtra("to_change_name", false);
        offlinePromote = getIntent().getBooleanExtra("to_offline_promote", false);

        // The mode flags are read before this call, so in any special mode refreshWifiState
        // returns early and cannot block the screens below. Only the default scan flow stops here
        // when Wi-Fi is missing or on 5 GHz.
        refreshWifiState();
        if (wifiConnecting) {
            return;
        }
        // Only one entry screen is used, checked in this order: unauthorized add, change password,
        // change name, offline prompt, and then the default QR scan on page 1.
        if (unauthAdd) {
            setCurrentPage(10);
            FragmentTransaction f = fragmentManager.beginTransaction();
            hideFragments(f);
            if (setPasswdFragment == null) {
                setPasswdFragment = new AddUnauthDeviceFragment();
                f.add(R.id.fragmentContents, setPasswdFragment);
                if (setPasswd) {
                    Bundle args = new Bundle();
                    args.putBoolean("setPasswdFlag", setPasswd);
                    setPasswdFragment.setArguments(args);
                }
                setPasswdFragment.listener = new AddDeviceFinishCallback(this);
            } else {
                f.show(setPasswdFragment);
            }
            setPasswdFragment.titleResId = setPasswd ? R.string.hint_device_password
                    : R.string.xlistview_footer_hint_ready;
            // A plain commit works here because onCreate runs before any state is saved.
            f.commit();
            return;
        }
        if (changePassword) {
            // Only the change-password entry takes deviceType from the "pid" extra, which defaults
            // to 0.
            deviceType = getIntent().getIntExtra("pid", 0);
            setCurrentPage(12);
            showModeFragment();
            return;
        }
        if (changeName) {
            setCurrentPage(11);
            FragmentTransaction f = fragmentManager.beginTransaction();
            hideFragments(f);
            if (changeNameFragment == null) {
                changeNameFragment = new DeviceRenameFragment();
                f.add(R.id.fragmentContents, changeNameFragment);
                changeNameFragment.listener = new AddDeviceCloseCallback(this);
            } else {
                f.show(changeNameFragment);
            }
            f.commitAllowingStateLoss();
            return;
        }
        if (offlinePromote) {
            setCurrentPage(13);
            FragmentTransaction f = fragmentManager.beginTransaction();
            hideFragments(f);
            if (offlineFragment == null) {
                offlineFragment = new OfflinePromptFragment();
                f.add(R.id.fragmentContents, offlineFragment);
                offlineFragment.callback = new AddDeviceNetworkCheckCallback(this);
            } else {
                f.show(offlineFragment);
            }
            offlineFragment.titleRes = R.string.txt_title_offline_device;
            f.commitAllowingStateLoss();
            return;
        }

        setCurrentPage(1);
        showScanFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (closeDialogReceiver != null) {
            // The receiver is registered only in onCreate, so once it is unregistered here it
            // stays off for the rest of this activity instance.
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
    }

    /**
     * Shows page 9, the check-Wi-Fi screen. refreshWifiState calls it when there is no Wi-Fi or
     * the network is 5 GHz.
     */
    final void showWifiLost() {
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        if (wifiConnectFragment == null) {
            wifiConnectFragment = new CheckWifiFragment();
            f.add(R.id.fragmentContents, wifiConnectFragment);
            wifiConnectFragment.callback = new AddDeviceWifiCallback(this);
        } else {
            f.show(wifiConnectFragment);
        }
        Fragment fragment = wifiConnectFragment;
        // Logs the fragment's added, detached, actually-visible, removing, resumed and hidden
        // states, which helps when the screen is not visible after a commit.
        Logger2.info(getClass(), "dbg onWifiConnectLost" + wifiConnectFragment.isAdded() + " " + wifiConnectFragment.isDetached() + " "
                + (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null && fragment.getView().getWindowToken() != null
                        && fragment.getView().getVisibility() == View.VISIBLE)
                + wifiConnectFragment.isRemoving() + " " + wifiConnectFragment.isResumed() + " "
                + wifiConnectFragment.isHidden());
        wifiConnectFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        f.commitAllowingStateLoss();

        setCurrentPage(9);
        reportOperation(1);
    }

    /**
     * Stops only when the activity is in that linker's mode and a linker has already been created,
     * so it is harmless to call from any state.
     */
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

    /**
     * Calls stopConfig whenever the type matches, even if startConfig was never called.
     */
    final void stopTclLink() {
        if (deviceType == 2000001000) {
            AccountSdk.getInstance().stopConfig(this);
        }
    }

    /**
     * Entry screen for the default flow. When the fragment is shown again, its onResume is called
     * directly before show.
     */
    final void showScanFragment() {
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        if (scanFragment == null) {
            scanFragment = new QrScanFragment();
            f.add(R.id.fragmentContents, scanFragment);
            scanFragment.listener = new AddDeviceLinkCallback(this);
        } else {
            scanFragment.onResume();
            f.show(this.scanFragment);
        }
        f.commitAllowingStateLoss();
    }

    final void showModeFragment() {
        FragmentTransaction f = fragmentManager.beginTransaction();
        hideFragments(f);
        if (modeFragment == null) {
            modeFragment = new ChangePwdPromptFragment();
            f.add(R.id.fragmentContents, modeFragment);
            modeFragment.callback = new AddDeviceNetworkRetryCallback(this);
        } else {
            f.show(modeFragment);
        }
        modeFragment.titleRes = changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready;
        f.commitAllowingStateLoss();
    }

    /**
     * Every screen is hidden except the waiting screen. That one is removed and cleared so its
     * countdown starts fresh the next time startDeviceLink builds it.
     */
    private void hideFragments(FragmentTransaction f) {
        if (wifiConnectFragment != null) {
            f.hide(wifiConnectFragment);
        }
        if (connectingFragment != null) {
            f.remove(connectingFragment);
            connectingFragment = null;
        }
        if (wifiListFragment != null) {
            f.hide(wifiListFragment);
        }
        if (helpFragment != null) {
            f.hide(helpFragment);
        }
        if (connectFragment != null) {
            f.hide(connectFragment);
        }
        if (wifiPwdFragment != null) {
            f.hide(wifiPwdFragment);
        }
        if (passwordSetFragment != null) {
            f.hide(passwordSetFragment);
        }
        if (setPasswdFragment != null) {
            f.hide(setPasswdFragment);
        }
        if (changeNameFragment != null) {
            f.hide(changeNameFragment);
        }
        if (modeFragment != null) {
            f.hide(modeFragment);
        }
        if (offlineFragment != null) {
            f.hide(offlineFragment);
        }
        if (retryFragment != null) {
            f.hide(retryFragment);
        }
    }

    @Override
    public final void onConnected() {
        Logger2.info(getClass(), "dbg onWifiConnected");
        // Re-checks Wi-Fi band and connectivity; this method and onDisconnected are the only
        // places connectivity changes are handled.
        refreshWifiState();
    }

    @Override
    public final void onDisconnected() {
        refreshWifiState();
    }

    /**
     * Example traces: on Wi-Fi with a 5 GHz scan result and no flag set, it sets wifiConnecting
     * and shows the check screen. On 2.4 GHz with the flag set, it only clears the flag and does
     * not change the screen. With no matching scan result, it clears the flag. Off Wi-Fi, it shows
     * the check screen once.
     */
    private void refreshWifiState() {
        readWifiInfo();
        // In the special modes only the Wi-Fi fields are refreshed and the band check is skipped.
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
        // Back reports operation 4 and stops any scan or link in progress before the default
        // handling, which may finish the activity.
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
        // Only the password length goes into the report, never the password; null counts as 0.
        int passwordLength = password == null ? 0 : password.length();

        // The report is sent unless "user_data_upload" has been stored as false; it defaults to
        // true.
        boolean report = SettingsStore.getInstance().getBoolean("user_data_upload", true);
        int runCounts = SettingsStore.getInstance().getInt("add_new_device_runcounts");

        if (report) {
            String params = String.format("uptime=%d&errorguide=%d&wifiguide=%d&step0=%d&step1=%d&step2=%d&step3=%d&scantime=%d&step4=%d&named=%d&password=%d&runcounts=%d&wifi_ssid=%s&capabilities=%d&wifi_type=%d&wifi_mac=%s&is_pwd=%d",
                    System.currentTimeMillis() / 1000, errorGuide, wifiGuide, step0,
                    step1, step2, step3, scanTime, step4, named,
                    passwordStep, runCounts,
                    ssid, capabilities,
                    wifiType, bssid, passwordLength);
            ReportTracker.getInstance().report("lbap_adddev", params);
        }
        super.finish();
    }

    /**
     * Call this before reportOperation so that pagesource and pageid describe the transition. For
     * example, going from page 2 to page 4 leaves lastPage at 2 and currentPage at 4.
     */
    final void setCurrentPage(int toPage) {
        lastPage = currentPage;
        currentPage = toPage;
    }

    /**
     * Each call sends one "lbap_add_dev2" event with the current page pair, the operation code,
     * the Wi-Fi fields from readWifiInfo and the stored run count.
     */
    public final void reportOperation(int operation) {
        int runCounts = SettingsStore.getInstance().getInt("add_new_device_runcounts");

        int passwordLength = 0;
        if (password != null) {
            passwordLength = password.length();
        }

        String params = String.format("uptime=%d&pagesource=%d&pageid=%d&operation=%d&setting_id=%d&deviceid=%s&named=%s&runcounts=%d&wifi_ssid=%s&capabilities=%d&wifi_type=%d&wifi_mac=%s&is_pwd=%d&phash=%s&pid=%d",
                System.currentTimeMillis() / 1000, lastPage, currentPage, operation, startTime, deviceId, deviceName, runCounts,
                ssid, capabilities, wifiType, bssid, passwordLength, "", pid);
        ReportTracker.getInstance().report("lbap_add_dev2", params);
    }

    /**
     * Any exception is swallowed, so on failure the Wi-Fi fields keep their previous values. An
     * unmatched security type or band also leaves capabilities or wifiType unchanged.
     */
    private void readWifiInfo() {
        try {
            ssid = NetWorkHelper.getInstance().getSSID();
            bssid = NetWorkHelper.getInstance().getBSSID();
            ScanResult scanResult = NetWorkHelper.getInstance().findCurrentScanResult();
            if (scanResult != null) {
                int type = WifiSecurityUtils.getSecurityType(scanResult);
                if (type == SecurityType.NONE) {
                    capabilities = 0;
                } else if (type == SecurityType.WEP) {
                    capabilities = 1;
                } else if (type == SecurityType.WPA_PSK) {
                    capabilities = 2;
                } else if (type == SecurityType.WPA2_PSK) {
                    capabilities = 3;
                } else if (type == SecurityType.WPA_WPA2_PSK) {
                    capabilities = 4;
                } else if (type == SecurityType.PSK) {
                    capabilities = 5;
                } else if (type == SecurityType.EAP) {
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
