/*
 * Opens ActivityDeviceDetail_3M against a purifier reached over the LAN and through the cloud. It
 * checks that taps reach the device, that the right screens start, and that a delete removes the
 * device. The first test uses UiDetailBase.device to get a connected, ready purifier. The second
 * builds only the cloud side by hand and then unbinds the device, so the device refuses the app.
 * Results at the device are read through the stand field and awaited with until rather than
 * asserted straight away.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.net.device.DeleteDeviceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import standin.StandIns;
import standin.device.PurifierDevice;
import standin.device.StatusLayout;

/** The 3M detail screen against a purifier on the LAN and the cloud. */
@RunWith(RobolectricTestRunner.class)
public class UiDetail3MTest extends UiDetailBase {

    @Test
    public void theScreenControlsTheDeviceAndDeletesIt() throws Exception {
        GalbemexDevice d = device(1000000001);
        ActivityDeviceDetail_3M a = open(ActivityDeviceDetail_3M.class,
                new Intent(app, ActivityDeviceDetail_3M.class).putExtra("pid", d.getProductId()));
        // The title is the name every device gets in UiDetailBase.bind; 35 and 50 are the values
        // the screen shows right after opening.
        assertEquals("卧室", text(a, R.id.textViewNavigationTitle));
        assertEquals("35", text(a, R.id.chart_device_PM25));
        assertEquals("50", text(a, R.id.progress_value));

        click(a, R.id.card_speed_mode_image3);
        until("the fast mode at the device", () -> stand.mode() == 3);
        // The lit drawable is awaited separately from the device's mode; once it shows, the auto
        // button must already be back to its normal drawable.
        until("the fast button lit", () -> image(a, R.id.card_speed_mode_image3) == R.drawable.mmm_card_fast_btn_sel);
        assertEquals(R.drawable.mmm_card_auto_btn_nor, image(a, R.id.card_speed_mode_image1));

        click(a, R.id.child_lock_toggle_image);
        until("the child lock at the device", () -> stand.childLock() == 1);
        click(a, R.id.auto_on_toggle_image);
        // The auto-on toggle is stored on the phone, as the device id inside the ai_switch set of
        // SettingsStore, not at the device.
        assertTrue(SettingsStore.getInstance().getStringSet("ai_switch").contains(d.getDeviceId()));

        click(a, R.id.auto_swicth_lyt);
        started(ActivitySetDeviceAutoSwitch.class);
        // Each menu row starts a screen; started passes over earlier starts, so these checks must
        // follow the order of the taps.
        menu(a.filterMenuPopup, 0);
        assertEquals("http://www.shop.example/app/buyfilter.html?f=app",
                started(ActivityWebView.class).getStringExtra("URL_INTENT_NAME"));
        menu(a.filterMenuPopup, 1);
        assertEquals(d.getDeviceId(), started(FilterChangeActivity.class).getStringExtra("did"));
        menu(a.topMenuPopup, 0);
        assertEquals(1000000001, started(ActivityMoreSetting.class).getIntExtra("pid", 0));

        menu(a.topMenuPopup, 1);
        // The delete asks for confirmation first; tapping the dialog button with this label
        // confirms it, after which the screen finishes and DeviceManager no longer holds the
        // device.
        dialogButton(a.getString(R.string.dlg_title_promote_del_device));
        until("the screen closed after the delete", a::isFinishing);
        assertNull(DeviceManager.getDevice(d.getDeviceId()));
    }

    @Test
    public void aDeviceTheCloudRefusesOpensThePasswordPage() throws Exception {
        // the device is on line at the cloud, powered on; then another user resets it, so the cloud
        // no longer has this account with it
        String did = "AC:CF:23:00:00:31";
        // Only the cloud side is built here: the device is bound, marked online and given a Base64
        // status taken from a PurifierDevice with the standard layout, and no LAN server is
        // started.
        bind(did, 1000000001);
        StandIns.setDeviceOnline(did, true);
        StandIns.reportStatus(did, Base64.getEncoder().encodeToString(
                new PurifierDevice("127.0.0.31", 1000000001, StatusLayout.STANDARD).status()));
        refresh();
        // Unbinding at the cloud after the refresh leaves the device in DeviceManager while the
        // account no longer owns it.
        new DeleteDeviceRequest(app, uid, sid, did, "1000000001").run();
        UiListSupport.idle();
        GalbemexDevice d = (GalbemexDevice) DeviceManager.getDevice(did);
        DeviceManager.select(d);
        assertTrue(d.isPowerOn());

        // No intent is passed, so the screen works on the device selected above.
        ActivityDeviceDetail_3M a = open(ActivityDeviceDetail_3M.class, null);
        click(a, R.id.card_speed_mode_image2);
        // The refusal only shows once the tap has gone out to the device, so the password page is
        // awaited for up to 10 seconds instead of being read at once.
        Intent add = UiListSupport.awaitStarted(app, ActivityAddDevice.class, 10000);
        assertTrue(add.getBooleanExtra("AddDeviceUnAuth", false));
        assertTrue(add.getBooleanExtra("setPasswd", false));
        assertTrue(!d.isAuthorized());
    }
}
