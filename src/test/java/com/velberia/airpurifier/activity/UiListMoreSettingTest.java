/*
 * Tests ActivityMoreSetting for a LAN device that the test binds and selects. It covers the name
 * and version rows, the pages for changing the name and password, the signal light toggle with and
 * without a password, the debug screen and deletion. DeviceManager.setSelectedDevice runs before
 * the screen is built, and the name and version shown are checked against card.device. The checks
 * share one device object, so the password state the test sets carries into the light toggle.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.DeleteDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.custom.DeviceCardController;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.device.PurifierDevice;

/** The device's more-settings screen. */
public class UiListMoreSettingTest extends UiListBase {

    @Test
    public void nameVersionPagesTogglesDebugAndDelete() throws Exception {
        ActivityDeviceList list = UiListSupport.toDeviceList(app);
        PurifierDevice d = lan.devices.get(0);
        DeviceCardController card = UiListSupport.bind(app, list, d.mac, d.productId);
        // Waits for status so the version and settings read below are known.
        UiListSupport.loopUntil("status", 15000, () -> DeviceManager.isReady(card.device));
        DeviceManager.setSelectedDevice(card.device);
        GalbemexDevice device = (GalbemexDevice) card.device;

        ActivityMoreSetting more = Robolectric.buildActivity(ActivityMoreSetting.class,
                new Intent(app, ActivityMoreSetting.class).putExtra("pid", d.productId)).setup().get();
        assertEquals(device.info.name, ((TextView) more.findViewById(R.id.device_name_text_explanation)).getText().toString());
        assertEquals(device.version, ((TextView) more.findViewById(R.id.version_text_explanation)).getText().toString());

        more.findViewById(R.id.lyt_device_name).performClick();
        // Both rows open ActivityAddDevice; a boolean extra tells which change it is for, and the
        // password page also gets the pid.
        assertTrue(UiListSupport.awaitStarted(app, ActivityAddDevice.class, 3000).getBooleanExtra("to_change_name", false));
        more.findViewById(R.id.lyt_reset_password).performClick();
        Intent reset = UiListSupport.awaitStarted(app, ActivityAddDevice.class, 3000);
        assertTrue(reset.getBooleanExtra("to_change_password", false));
        assertEquals(d.productId, reset.getIntExtra("pid", 0));

        // no password on the device yet: a toggle asks for one first
        assertEquals(View.VISIBLE, more.findViewById(R.id.setting_signal_light_lyt).getVisibility());
        // With no password, the toggle opens ActivityAddDevice with setPasswd instead of switching
        // the light.
        device.setPasswordSet(false);
        more.findViewById(R.id.setting_signal_light_img).performClick();
        Intent ask = UiListSupport.awaitStarted(app, ActivityAddDevice.class, 3000);
        assertTrue(ask.getBooleanExtra("setPasswd", false));

        device.setPasswordSet(true);
        boolean light = device.isSignalLightOn();
        // The switch can stay unclickable for a while after the last click, so the test waits
        // before clicking again.
        UiListSupport.loopUntil("switch enabled again", 3000, () -> more.findViewById(R.id.setting_signal_light_img).isClickable());
        more.findViewById(R.id.setting_signal_light_img).performClick();
        // Compares against the value read before the click, so it passes whether the light started
        // on or off.
        UiListSupport.loopUntil("light toggled", 5000, () -> device.isSignalLightOn() != light);

        // Five taps on the version row open ActivityDebug.
        for (int i = 0; i < 5; i++) {
            more.findViewById(R.id.lyt_device_version).performClick();
        }
        Intent debug = UiListSupport.awaitStarted(app, ActivityDebug.class, 3000);
        ActivityDebug screen = Robolectric.buildActivity(ActivityDebug.class, debug).setup().get();
        // The debug text begins with "UID:" followed by the account's user id.
        assertTrue(((EditText) screen.findViewById(R.id.txtDebug)).getText().toString()
                .startsWith("UID:" + UserSettingsHolder.DEFAULT.getUserId()));

        // Deletion is sent as a DeleteDeviceRequest run through AirPurifierService with the screen
        // as context; the screen finishing shows its answer arrived.
        AirPurifierService.runTask(new DeleteDeviceRequest(more, UserSettingsHolder.DEFAULT.getUserId(),
                UserSettingsHolder.DEFAULT.getSessionToken(), d.mac, String.valueOf(d.productId)));
        UiListSupport.loopUntil("deleted and closed", 15000, more::isFinishing);
        // 200 ms pass before the device set is checked.
        UiListSupport.loopFor(200);
        assertTrue(!DeviceManager.getDeviceSet().contains(device));
    }
}
