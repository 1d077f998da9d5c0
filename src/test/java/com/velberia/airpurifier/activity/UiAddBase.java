/*
 * Base for the add-device screen tests. Each test's setup starts StandIns and clears saved Wi-Fi
 * networks. joinWifi then fakes the phone's connection in static fields, and phoneState copies
 * those into each context's Wi-Fi and connectivity shadows. open builds the wizard activity and
 * gives it the same phone state, and screens opened that way are torn down after the test, before
 * the process-wide state is ended. Polling, view-search and reflection helpers let subclasses
 * drive the wizard and wait for its asynchronous steps.
 */
package com.velberia.airpurifier.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbemex.device.UdpBroadcastRunnable;
import com.velberia.airpurifier.AppSvcSupport;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.network.NetWorkHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/** The phone's part for the add-device tests: Wi-Fi, the account, the stand-ins and the wizard. */
public abstract class UiAddBase {
    /**
     * The capability string that marks a WPA2 personal access point in scan results.
     */
    static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
    protected Context app;
    /**
     * Controllers opened through open, which closeScreens pauses, stops and destroys in the order
     * they were opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void phone() throws Exception {
        StandIns.startAll();
        app = RuntimeEnvironment.getApplication();
        // the launcher opens the gate before any other screen
        BaseActivity.launchAllowed = true;
        // Points UdpBroadcastRunnable's probe address property at loopback before anything in the
        // test can read it.
        System.setProperty(UdpBroadcastRunnable.PROBE_ADDRESS_PROPERTY, "127.0.0.1");
        // the app registers its network receiver once per process; each test here is a new process
        UiListSupport.networkReceiver(app);
        // a new phone: no networks saved by an earlier test
        for (WifiConfiguration c : wifiManager().getConfiguredNetworks()) {
            wifiManager().removeNetwork(c.networkId);
        }
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Runs whatever the teardown posted to the main looper before the process state is ended.
        shadowOf(Looper.getMainLooper()).idle();
        // the process ends with the test: its receiver, devices and settings go with it
        UiListSupport.endProcess();
    }

    /** A loopback address no earlier run gave a device (the cloud stand-in may outlive a run). */
    static String freshAddress() {
        java.util.Random r = new java.util.Random();
        return "127.0." + (1 + r.nextInt(250)) + "." + (2 + r.nextInt(250));
    }

    static ScanResult ap(String ssid, String bssid, String caps, int mhz, int level) {
        // ShadowScanResult takes the level before the frequency, the reverse of this method's
        // order.
        return ShadowScanResult.newInstance(ssid, bssid, caps, level, mhz);
    }

    /**
     * Shared by joinWifi and phoneState, so every context configured later sees the network joined
     * last.
     */
    private static WifiInfo wifi;
    private static DhcpInfo dhcp;
    private static List<ScanResult> scan;
    private static NetworkInfo network;

    /** The phone is on this network (its scan list holds it and the others); gateway is the DHCP gateway. */
    static void joinWifi(ScanResult on, int networkId, String gateway, ScanResult... others) throws Exception {
        wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(on.SSID);
        shadowOf(wifi).setBSSID(on.BSSID);
        shadowOf(wifi).setNetworkId(networkId);
        shadowOf(wifi).setFrequency(on.frequency);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        dhcp = new DhcpInfo();
        dhcp.ipAddress = wifi.getIpAddress();
        dhcp.netmask = 0x00ffffff;
        byte[] g = InetAddress.getByName(gateway).getAddress();
        dhcp.gateway = (g[3] & 0xff) << 24 | (g[2] & 0xff) << 16 | (g[1] & 0xff) << 8 | (g[0] & 0xff);
        scan = new ArrayList<>(Arrays.asList(others));
        // The joined network is first in the scan list, with the others after it in the given
        // order.
        scan.add(0, on);
        network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetWorkHelper helper = NetWorkHelper.getInstance();
        // NetWorkHelper's own context and the application both get the phone state. The helper's
        // connectivity manager is then fetched again from its context so that it reads the shadow
        // just set.
        phoneState(helper.context);
        phoneState(RuntimeEnvironment.getApplication());
        helper.connectivityManager = (ConnectivityManager) helper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        // Delivered straight to the helper's receiver so that it takes up the new Wi-Fi info
        // without a system broadcast.
        helper.receiver.onReceive(helper.context, changed);
        if (helper.wifiInfo != wifi) {
            // the first Wi-Fi event after start is skipped
            helper.receiver.onReceive(helper.context, changed);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each context has its own Wi-Fi and connectivity services here; all of them see the one phone. */
    static void phoneState(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);
        shadowOf(wm).setDhcpInfo(dhcp);
        shadowOf(wm).setScanResults(scan);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    static WifiManager wifiManager() {
        return (WifiManager) NetWorkHelper.getInstance().context.getSystemService(Context.WIFI_SERVICE);
    }

    /** An account at the cloud stand-in, as the launcher gets it. */
    void login() {
        AppSvcSupport.login(app);
    }

    ActivityAddDevice open(Intent intent) {
        // setup takes the activity through create, start and resume; a null intent opens the
        // wizard with no extras.
        ActivityController<ActivityAddDevice> c = Robolectric.buildActivity(ActivityAddDevice.class,
                intent == null ? new Intent(app, ActivityAddDevice.class) : intent).setup();
        started.add(c);
        // The activity's own context gets the phone state too, since its services are separate
        // from the application's.
        phoneState(c.get());
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Runs the main looper (its clock a little ahead of real time) until the condition holds. */
    static void waitUntil(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        // The timeout is wall-clock time. Each turn advances the looper 50 ms but sleeps only 20
        // ms, which is why the looper clock runs ahead.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The first view under root showing this text. */
    static View withText(View root, String text) {
        // The search is depth-first, parent before children; contentEquals matches any
        // CharSequence text with the same characters, styled or not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's runtime class are found, not inherited ones; a
        // missing name throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
