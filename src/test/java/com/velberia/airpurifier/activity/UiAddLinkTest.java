/*
 * Provisioning tests for the add-device wizard. Each test puts the phone on a saved Home network
 * with a device access point in range. It walks the wizard from the Wi-Fi password to the
 * countdown with link, then waits for the name page, whose arguments describe the found device.
 * Each test picks its linking path by product id and checks both those arguments and what the
 * device learned. A PurifierStandIn started by a test is stopped after it.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.galbemex.universal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;
import standin.device.StatusLayout;
import standin.tcl.TclDeviceStandIn;

/** EasyLink, EasyConnect, AP mode, TCL SmartConfig and ABLE each find the stand-in; the countdown fails, retry starts again. */
@RunWith(RobolectricTestRunner.class)
public class UiAddLinkTest extends UiAddBase {
    static final String PASSWORD = "secret-42";
    private final ScanResult home = ap("Home", "00:11:22:33:44:55", WPA2, 2437, -50);
    /**
     * SSID and BSSID of the device's own access point, listed in the scan results beside Home.
     */
    private final ScanResult deviceAp = ap("cmsmart_uap_4A2B", "02:00:00:00:4a:2b", "[WPA2-PSK-CCMP][ESS]", 2412, -30);
    private PurifierStandIn lan;
    private int homeId;

    @Before
    public void homeWifi() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration SSIDs carry their quotes, so apId also compares against the quoted
        // name.
        saved.SSID = "\"Home\"";
        homeId = wifiManager().addNetwork(saved);
        // Saved first so that joinWifi can report the network id the wizard later returns to.
        joinWifi(home, homeId, "127.0.0.1", deviceAp);
    }

    @After
    public void stopDevices() {
        if (lan != null) {
            lan.stop();
        }
    }

    private PurifierDevice device(int pid) throws Exception {
        lan = new PurifierStandIn();
        PurifierDevice d = lan.addDevice(freshAddress(), pid, StatusLayout.forProduct(pid));
        // Each call replaces lan, so there is one PurifierStandIn per test.
        d.configMode = true;
        return d;
    }

    /** Through the wizard's pages to the countdown: Wi-Fi password, instructions, confirm. */
    private ActivityAddDevice link(int pid) {
        ActivityAddDevice wizard = open(null);
        // The device type is set directly, skipping the QR scan that would otherwise pick it.
        wizard.deviceType = pid;
        wizard.showWifiPasswordFragment();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wizard.findViewById(R.id.txtWifiPassword)).setText(PASSWORD);
        wizard.findViewById(R.id.btnWifiNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmAndStart(wizard);
        return wizard;
    }

    private static void confirmAndStart(ActivityAddDevice wizard) {
        wizard.connectFragment.getView().findViewById(R.id.btnAddStep2).performClick();
        // "next" within five seconds of the page asks to confirm the device is ready
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming lands on page 5, the countdown that link ends on.
        assertEquals(5, wizard.currentPage);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle found(ActivityAddDevice wizard) throws InterruptedException {
        // Provisioning may take up to 60 seconds. The name page is page 7, and its arguments carry
        // the mac or did, the pid and the keys.
        waitUntil("the name page", 60, () -> wizard.passwordSetFragment != null);
        assertEquals(7, wizard.currentPage);
        return wizard.passwordSetFragment.getArguments();
    }

    @Test
    public void easyLinkFindsTheDevice() throws Exception {
        PurifierDevice d = device(1000000002);
        lan.start();
        Bundle args = found(link(1000000002));
        assertEquals(d.mac, args.getString("mac"));
        assertEquals("1000000002", args.getString("pid"));
        // The device took the Home SSID and the typed password, so the credentials reached it.
        assertEquals("Home", d.ssid);
        assertEquals(PASSWORD, d.wifiPassword);
    }

    @Test
    public void easyConnectFindsTheDevice() throws Exception {
        PurifierDevice d = device(1000000003);
        lan.start();
        Bundle args = found(link(1000000003));
        assertEquals(d.mac, args.getString("mac"));
        assertEquals(PASSWORD, d.wifiPassword);
    }

    @Test
    public void apModeFindsTheDevice() throws Exception {
        PurifierDevice d = device(1000000001);
        lan.easyConnectPort = 18093; // the device misses the EasyConnect packets
        lan.start();
        ActivityAddDevice wizard = link(1000000001);
        // twenty seconds on, the app looks for the device's own network and joins it
        WifiManager wm = wifiManager();
        waitUntil("joining the device's network", 60, () -> {
            // A scan-results broadcast each turn lets the app see the device's network; the wait
            // ends once that network is saved and was the last one enabled.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return apId(wm) != -1 && shadowOf(wm).getLastEnabledNetwork() != null
                    && shadowOf(wm).getLastEnabledNetwork().first == apId(wm);
        });
        // The phone is now on the device's network, with the device's address as gateway so the
        // app can reach it there.
        joinWifi(deviceAp, apId(wm), d.address, home);
        // credentials go to the device on TCP 8012; then the app returns to the home network
        waitUntil("the device taking the credentials", 30, () -> PASSWORD.equals(d.wifiPassword)
                && shadowOf(wm).getLastEnabledNetwork().first == homeId);
        // The phone is put back on Home before the name page is awaited.
        joinWifi(home, homeId, "127.0.0.1", deviceAp);
        Bundle args = found(wizard);
        assertEquals(d.mac, args.getString("mac"));
        assertEquals("Home", d.ssid);
    }

    private static int apId(WifiManager wm) {
        // Returns -1 while the device's network is not saved.
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if ("\"cmsmart_uap_4A2B\"".equals(c.SSID)) {
                return c.networkId;
            }
        }
        return -1;
    }

    @Test
    public void tclSmartConfigFindsTheDevice() throws Exception {
        TclDeviceStandIn tcl = new TclDeviceStandIn("AC:CF:23:77:01:02", "TCL-KJ300F", "Home", PASSWORD);
        tcl.start();
        // finally stops the TCL device even when an assertion fails.
        try {
            Bundle args = found(link(2000001000));
            assertEquals(tcl.mac, args.getString("did"));
            assertEquals("Home", tcl.joinedSsid);
        } finally {
            tcl.stop();
        }
    }

    @Test
    public void ableFindsTheModule() throws Exception {
        // No device is started here; the arguments show a 2000000001 module with a did under
        // AC:CF:23: and a non-empty validate key.
        Bundle args = found(link(2000000001));
        assertEquals("2000000001", args.getString("pid"));
        assertTrue(args.getString("did").startsWith("AC:CF:23:"));
        assertTrue(args.getString("validate_key").length() > 0);
    }

    @Test
    public void countdownEndsInTheFailurePageAndRetryStartsAgain() throws Exception {
        ActivityAddDevice wizard = link(1000000002); // no device answers
        // Cuts the countdown to two seconds through its private field, so the failure comes well
        // within the 20-second wait.
        Field remaining = wizard.connectingFragment.getClass().getDeclaredField("remainingSeconds");
        remaining.setAccessible(true);
        remaining.setInt(wizard.connectingFragment, 2);
        waitUntil("the failure page", 20, () -> wizard.retryFragment != null && wizard.retryFragment.isVisible());
        assertEquals(6, wizard.currentPage);
        wizard.retryFragment.getView().findViewById(R.id.btnAddStep2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry goes back to page 4, and confirmAndStart then shows the countdown again on page 5.
        assertEquals(4, wizard.currentPage);
        confirmAndStart(wizard);
    }
}
