/*
 * Tests ActivityDeviceList's device cards with two purifiers on the LAN and the StandIns cloud. It
 * covers binding, surviving a Wi-Fi drop, opening the detail screen, the power panel and its
 * timeout, and the dialog of an unbound device. UiListSupport.bind adds a device to the account
 * and returns its card. Most checks then poll with loopUntil, because status arrives
 * asynchronously from the LAN or the cloud. Signal 1 is sent before each wait for the list to
 * refresh from the cloud.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

import standin.StandIns;
import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;

/** The device list's cards against the LAN and cloud stand-ins. */
public class UiListDeviceListTest extends UiListBase {
    /**
     * Built in setUp by toDeviceList; every test works on this one list.
     */
    private ActivityDeviceList list;
    /**
     * The two LAN purifiers, in the order withDevices lists their product ids.
     */
    private PurifierDevice threeM, healthlead;

    @Override
    protected PurifierStandIn standIn() {
        // Two LAN devices with product ids 1000000001 and 1000000003; threeM and healthlead take
        // them in that order.
        return PurifierStandIn.withDevices(2, 1000000001, 1000000003);
    }

    @Before
    public void setUp() throws Exception {
        // lan was already started by UiListBase.startPhone, which runs before this method.
        threeM = lan.devices.get(0);
        healthlead = lan.devices.get(1);
        list = UiListSupport.toDeviceList(app);
    }

    /** A card per device of the account, kept over a Wi-Fi reconnect; a tap opens the product's detail screen. */
    @Test
    public void cardsPerDeviceSurviveReconnectAndOpenTheDetailScreen() throws Exception {
        DeviceCardController card3m = UiListSupport.bind(app, list, threeM.mac, threeM.productId);
        UiListSupport.bind(app, list, healthlead.mac, healthlead.productId);
        assertEquals(2, ownCards());

        java.util.List<String> cards = java.util.Arrays.asList(threeM.mac, healthlead.mac);
        // Both devices must be saved before Wi-Fi drops, or the later containsAll would not show
        // they were kept.
        assertTrue(savedIds().containsAll(cards));
        // Wi-Fi is off for 500 ms, then on again.
        UiListSupport.wifiState(app, false);
        UiListSupport.loopFor(500);
        UiListSupport.wifiState(app, true);
        assertTrue("a reconnect keeps the saved list", savedIds().containsAll(cards));
        assertEquals(2, ownCards());

        // The wait after this refresh requires both cards and a connected 3M device again.
        SignalSender.send(app, new Signal(1, "test", null));
        UiListSupport.loopUntil("cards back", 30000, () -> ownCards() == 2
                && UiListSupport.card(list, threeM.mac) != null && UiListSupport.card(list, threeM.mac).device.isConnected());
        // The card is opened only after its device's status is ready.
        UiListSupport.loopUntil("status of the 3M device", 15000, () -> DeviceManager.isReady(UiListSupport.card(list, threeM.mac).device));
        Intent detail = UiListSupport.openCard(app, UiListSupport.card(list, threeM.mac));
        assertNotNull("a tap opens the detail screen", detail);
        assertEquals(ActivityDeviceDetail_3M.class.getName(), detail.getComponent().getClassName());
        // The product id travels as the pid extra.
        assertEquals(1000000001, detail.getIntExtra("pid", 0));

        // a device of the account away from the LAN: its card's graph draws the readings the cloud keeps
        String away = "C8:93:46:00:4B:" + String.format("%02X", new java.util.Random().nextInt(256));
        long now = System.currentTimeMillis() / 1000;
        // Minutes 60, 50, 40, 30, 20 and 10 give six readings ten minutes apart, valued 100 down
        // to 50; the graph must hold all six points.
        for (int minutes = 60; minutes > 0; minutes -= 10) {
            StandIns.addReading(away, now - minutes * 60, 40 + minutes);
        }
        DeviceCardController awayCard = UiListSupport.bind(app, list, away, 1000000001);
        // Reads the private graphView and its points by reflection through UiAddBase.field.
        java.util.List<?> points = UiAddBase.field(UiAddBase.field(awayCard, "graphView"), "points");
        assertEquals(6, points.size());
    }

    /** Cards of this test's two devices (devices other test classes left with the shared cloud stand-in aside). */
    private int ownCards() {
        // A set, so a device with two cards counts once; the result is the number of this test's
        // MACs present, from 0 to 2.
        java.util.Set<String> ids = new java.util.TreeSet<>();
        for (DeviceCardController c : list.deviceAdapter.addedViews) {
            if (c.device.getDeviceId().equals(threeM.mac) || c.device.getDeviceId().equals(healthlead.mac)) {
                ids.add(c.device.getDeviceId());
            }
        }
        return ids.size();
    }

    /**
     * The device ids DeviceManager keeps saved, collected into a sorted set.
     */
    private static java.util.Set<String> savedIds() {
        java.util.Set<String> ids = new java.util.TreeSet<>();
        for (Device d : DeviceManager.getSavedDevices()) {
            ids.add(d.getDeviceId());
        }
        return ids;
    }

    /** Power from a card's panel reaches the device and the card follows; with no answer it reverts and says so. */
    @Test
    public void powerFromTheCardPanelAndItsTimeout() throws Exception {
        DeviceCardController card = UiListSupport.bind(app, list, threeM.mac, threeM.productId);
        UiListSupport.loopUntil("status", 15000, () -> DeviceManager.isReady(card.device));
        // The power buttons live in the panel that is the motor card's parent.
        android.view.View panel = (android.view.View) card.motorCardView.getParent();
        // Powers off first if the device is on, so the on click below always changes the state.
        if (threeM.power() == 1) {
            panel.findViewById(R.id.btn_power_off).performClick();
            UiListSupport.loopUntil("device off", 10000, () -> threeM.power() == 0);
            UiListSupport.loopUntil("card off", 10000, () -> card.motorCardView.state == MotorState.STOPPED);
        }
        panel.findViewById(R.id.btn_power_on).performClick();
        UiListSupport.loopUntil("device on", 10000, () -> threeM.power() == 1);
        UiListSupport.loopUntil("card on", 10000, () -> card.motorCardView.state == MotorState.RUNNING);

        // With the LAN down the off command gets no answer; 300 ms pass before the click.
        lan.stop();
        UiListSupport.loopFor(300);
        ShadowToast.reset();
        panel.findViewById(R.id.btn_power_off).performClick();
        // After the failure toast the card must still read RUNNING, which shows it reverted.
        UiListSupport.loopUntil("timeout toast", 10000, () -> "关机失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the card reverts to on", MotorState.RUNNING, card.motorCardView.state);
    }

    /** A device the cloud no longer lists asks, from its card, to be deleted (cloud delDev) or re-added; a command the cloud refuses with 2 opens the password page. */
    @Test
    public void unboundDeviceDeleteReAddAndPasswordError() throws Exception {
        DeviceCardController card = UiListSupport.bind(app, list, threeM.mac, threeM.productId);
        UiListSupport.loopUntil("status", 15000, () -> DeviceManager.isReady(card.device));
        // The cloud drops the device, and the refresh below marks the card's device unbound.
        StandIns.unbindDevice(threeM.mac);
        SignalSender.send(app, new Signal(1, "test", null));
        UiListSupport.loopUntil("unbound at the next refresh", 15000, () -> card.device.isUnbound());

        // the user swipes to its card's page, then taps the card
        int cardPage = list.deviceAdapter.devices.indexOf(card.device);
        UiListSupport.showDevicePage(list, cardPage + 1);
        UiListSupport.showDevicePage(list, cardPage);
        UiListSupport.openCard(app, UiListSupport.card(list, threeM.mac));
        // Choosing add starts ActivityAddDevice and keeps the device, so the card is opened again
        // to choose delete.
        UiListSupport.button(ShadowAlertDialog.getLatestAlertDialog(), app.getString(R.string.dialog_button_add)).performClick();
        UiListSupport.awaitStarted(app, ActivityAddDevice.class, 5000);

        UiListSupport.openCard(app, UiListSupport.card(list, threeM.mac));
        UiListSupport.button(ShadowAlertDialog.getLatestAlertDialog(), app.getString(R.string.dialog_button_delete)).performClick();
        // Waits for the card to vanish, then checks that the saved ids no longer hold the MAC.
        UiListSupport.loopUntil("device deleted", 15000, () -> UiListSupport.card(list, threeM.mac) == null);
        assertTrue(!savedIds().contains(threeM.mac));

        // a device of the account away from the LAN, its status at the cloud: a command goes through the cloud, which no longer holds it
        String away = "C8:93:46:00:4A:" + String.format("%02X", new java.util.Random().nextInt(256));
        // The cloud gets healthlead's status bytes in Base64, so the away card has a status
        // without a LAN device.
        StandIns.reportStatus(away, java.util.Base64.getEncoder().encodeToString(healthlead.status()));
        Device awayDevice = UiListSupport.bind(app, list, away, 1000000003).device;
        // Unbound after binding, so the card exists but the cloud no longer holds the device for
        // its commands.
        StandIns.unbindDevice(away);
        UiListSupport.showDevicePage(list, list.deviceAdapter.devices.indexOf(awayDevice));
        DeviceCardController other = UiListSupport.card(list, away);
        ((android.view.View) other.motorCardView.getParent()).findViewById(R.id.btn_power_off).performClick();
        Intent page = UiListSupport.awaitStarted(app, ActivityAddDevice.class, 15000);
        assertTrue(page.getBooleanExtra("AddDeviceUnAuth", false));
        assertTrue(page.getBooleanExtra("setPasswd", false));
    }
}
