package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.velberia.airpurifier.view.MotorState;
import com.velberia.airpurifier.view.custom.DeviceCardController;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;

/** J2-J4: the device list's cards against the LAN and cloud stand-ins. */
public class UiListDeviceListTest extends UiListBase {
    private ActivityDeviceList list;
    private PurifierDevice threeM, healthlead;

    @Override
    protected PurifierStandIn standIn() {
        return PurifierStandIn.withDevices(2, 1000000001, 1000000003);
    }

    @Before
    public void setUp() throws Exception {
        threeM = lan.devices.get(0);
        healthlead = lan.devices.get(1);
        list = UiListSupport.toDeviceList(app);
    }

    /** J2: a card per device of the account, kept over a Wi-Fi reconnect; a tap opens the product's detail screen. */
    @Test
    public void cardsPerDeviceSurviveReconnectAndOpenTheDetailScreen() throws Exception {
        DeviceCardController card3m = UiListSupport.bind(app, list, threeM.mac, threeM.productId);
        UiListSupport.bind(app, list, healthlead.mac, healthlead.productId);
        assertEquals(2, ownCards());

        java.util.List<String> cards = java.util.Arrays.asList(threeM.mac, healthlead.mac);
        assertTrue(savedIds().containsAll(cards));
        UiListSupport.wifiState(app, false);
        UiListSupport.loopFor(500);
        UiListSupport.wifiState(app, true);
        assertTrue("a reconnect keeps the saved list", savedIds().containsAll(cards));
        assertEquals(2, ownCards());

        SignalSender.send(app, new Signal(1, "test", null));
        UiListSupport.loopUntil("cards back", 30000, () -> ownCards() == 2
                && UiListSupport.card(list, threeM.mac) != null && UiListSupport.card(list, threeM.mac).device.isConnected());
        UiListSupport.loopUntil("status of the 3M device", 15000, () -> DeviceManager.isReady(UiListSupport.card(list, threeM.mac).device));
        Intent detail = UiListSupport.openCard(app, UiListSupport.card(list, threeM.mac));
        assertNotNull("a tap opens the detail screen", detail);
        assertEquals(ActivityDeviceDetail_3M.class.getName(), detail.getComponent().getClassName());
        assertEquals(1000000001, detail.getIntExtra("pid", 0));
    }

    /** Cards of this test's two devices (devices other test classes left with the shared cloud stand-in aside). */
    private int ownCards() {
        java.util.Set<String> ids = new java.util.TreeSet<>();
        for (DeviceCardController c : list.deviceAdapter.addedViews) {
            if (c.device.getDeviceId().equals(threeM.mac) || c.device.getDeviceId().equals(healthlead.mac)) {
                ids.add(c.device.getDeviceId());
            }
        }
        return ids.size();
    }

    private static java.util.Set<String> savedIds() {
        java.util.Set<String> ids = new java.util.TreeSet<>();
        for (Device d : DeviceManager.getSavedDevices()) {
            ids.add(d.getDeviceId());
        }
        return ids;
    }

    /** J3: power from a card's panel reaches the device and the card follows; with no answer it reverts and says so. */
    @Test
    public void powerFromTheCardPanelAndItsTimeout() throws Exception {
        DeviceCardController card = UiListSupport.bind(app, list, threeM.mac, threeM.productId);
        UiListSupport.loopUntil("status", 15000, () -> DeviceManager.isReady(card.device));
        android.view.View panel = (android.view.View) card.motorCardView.getParent();
        if (threeM.power() == 1) {
            panel.findViewById(R.id.btn_power_off).performClick();
            UiListSupport.loopUntil("device off", 10000, () -> threeM.power() == 0);
            UiListSupport.loopUntil("card off", 10000, () -> card.motorCardView.state == MotorState.STOPPED);
        }
        panel.findViewById(R.id.btn_power_on).performClick();
        UiListSupport.loopUntil("device on", 10000, () -> threeM.power() == 1);
        UiListSupport.loopUntil("card on", 10000, () -> card.motorCardView.state == MotorState.RUNNING);

        lan.stop();
        UiListSupport.loopFor(300);
        ShadowToast.reset();
        panel.findViewById(R.id.btn_power_off).performClick();
        UiListSupport.loopUntil("timeout toast", 10000, () -> "关机失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the card reverts to on", MotorState.RUNNING, card.motorCardView.state);
    }

    /** J4: an unbound device asks to be deleted (cloud delDev) or re-added; error 2 opens the password page. */
    @Test
    public void unboundDeviceDeleteReAddAndPasswordError() throws Exception {
        DeviceCardController card = UiListSupport.bind(app, list, threeM.mac, threeM.productId);
        Device device = card.device;
        ((com.galbemex.device.core.GalbemexDevice) device).setBound(false);
        DeviceManager.setSelectedDevice(device);
        list.showDeleteDeviceDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        UiListSupport.button(dialog, app.getString(R.string.dialog_button_add)).performClick();
        UiListSupport.awaitStarted(app, ActivityAddDevice.class, 5000);

        list.showDeleteDeviceDialog();
        UiListSupport.button(ShadowAlertDialog.getLatestAlertDialog(), app.getString(R.string.dialog_button_delete)).performClick();
        UiListSupport.loopUntil("device deleted", 15000, () -> DeviceManager.getDevice(threeM.mac) == null
                || !DeviceManager.getSavedDevices().contains(device));
        assertTrue(UiListSupport.card(list, threeM.mac) == null);

        DeviceCardController other = UiListSupport.bind(app, list, healthlead.mac, healthlead.productId);
        Bundle error = new Bundle();
        error.putString("did", healthlead.mac);
        error.putString("response", "{\"ret\":1,\"msg\":{\"code\":2,\"error\":\"password\"}}");
        SignalSender.send(app, new Signal(10017, "test", error));
        Intent page = UiListSupport.awaitStarted(app, ActivityAddDevice.class, 5000);
        assertTrue(page.getBooleanExtra("AddDeviceUnAuth", false));
        assertTrue(page.getBooleanExtra("setPasswd", false));
        assertNotNull(other);
    }
}
