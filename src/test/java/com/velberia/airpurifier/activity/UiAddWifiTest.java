/*
 * Drives the add-device wizard against simulated Wi-Fi scan results to check the band test that
 * runs before pairing. One case starts on the 5 GHz network, accepts the offer to switch to the
 * saved 2.4 GHz network, and checks that the switch counts as success with no failure dialog after
 * a wait. The other case starts on 2.4 GHz, walks the password page and checks what is handed to
 * the connect step.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galbemex.universal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The 2.4 GHz check, the offer of the saved 2.4 GHz sibling on 5 GHz, and the Wi-Fi password page. */
@RunWith(RobolectricTestRunner.class)
public class UiAddWifiTest extends UiAddBase {
    /**
     * 2437 MHz lies in the 2.4 GHz band and 5180 MHz in the 5 GHz band, so only home passes the
     * band check.
     */
    private final ScanResult home = ap("Home", "00:11:22:33:44:55", WPA2, 2437, -50);
    private final ScanResult home5 = ap("Home_5G", "00:11:22:33:44:66", WPA2, 5180, -40);

    @Test
    public void fiveGigahertzOffersTheSaved24Sibling() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration.SSID holds a UTF-8 name in double quotes, so this saved entry stands
        // for the scan result named Home.
        saved.SSID = "\"Home\"";
        // The id returned here is the one the offer's button has to enable, which is checked below
        // through the shadow's last enabled network.
        int homeId = wifiManager().addNetwork(saved);
        joinWifi(home5, 7, "127.0.0.1", home);
        ActivityAddDevice wizard = open(null);
        // On 5 GHz the wizard does not move on: it stays on page 9, and its connection attempt is
        // still marked as running.
        assertEquals(9, wizard.currentPage);
        assertTrue(wizard.wifiConnecting);
        Dialog offer = ShadowDialog.getLatestDialog();
        withText(offer.getWindow().getDecorView(), wizard.getString(R.string.dialog_unsupported_5g_btn_changed)).performClick();
        // getLastEnabledNetwork yields a pair whose first item is the network id that was passed
        // to enableNetwork.
        assertEquals(homeId, (int) shadowOf(wifiManager()).getLastEnabledNetwork().first);
        // the phone moves to the 2.4 GHz network: the check passes, and no "switch failed" follows
        joinWifi(home, homeId, "127.0.0.1", home5);
        assertFalse(wizard.wifiConnecting);
        assertEquals(wizard.getString(R.string.txt_wifi_connected_24g),
                ((TextView) wizard.findViewById(R.id.check_wifi_content)).getText().toString());
        // Advancing the clock six seconds lets any delayed switch failure fire before the dialog
        // check; withText gives null when no view carries the button's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                wizard.getString(R.string.dialog_connect_failed_btn)));
    }

    @Test
    public void twoPointFourPassesAndThePasswordIsHandedOn() throws Exception {
        joinWifi(home, 1, "127.0.0.1", home5);
        ActivityAddDevice wizard = open(null);
        assertFalse(wizard.wifiConnecting);
        assertEquals(1, wizard.currentPage);
        wizard.deviceType = 1000000002;
        wizard.showWifiPasswordFragment();
        // Idling lets the fragment transaction commit, so the page's views exist for findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        // a secured network needs its password
        wizard.findViewById(R.id.btnWifiNext).performClick();
        // With the field empty, the next button only raises the expected toast, and the wizard
        // stays on page 2.
        assertEquals("请输入Wi-Fi密码", ShadowToast.getTextOfLatestToast());
        assertEquals(2, wizard.currentPage);
        ((EditText) wizard.findViewById(R.id.txtWifiPassword)).setText("secret-42");
        wizard.findViewById(R.id.btnWifiNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a password typed, the wizard reaches page 4, and the connect fragment's arguments
        // carry the scanned name without quotes along with the typed password.
        assertEquals(4, wizard.currentPage);
        Bundle args = wizard.connectFragment.getArguments();
        assertEquals("Home", args.getString("ssid"));
        assertEquals("secret-42", args.getString("passwd"));
        assertEquals("secret-42", wizard.password);
    }
}
