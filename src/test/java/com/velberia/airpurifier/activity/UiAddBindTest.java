package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.galbemex.cloud.api.UserDeviceRequest;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.galbemex.util.HexCodec;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;
import standin.device.StatusLayout;

/** Name and password set on the device and bound; a LAN-found device bound after its password check and renamed; rename; new password. */
@RunWith(RobolectricTestRunner.class)
public class UiAddBindTest extends UiAddBase {
    private PurifierStandIn lan;
    private PurifierDevice purifier;

    @Before
    public void accountAndDevice() throws Exception {
        joinWifi(ap("Home", "00:11:22:33:44:55", WPA2, 2437, -50), 1, "127.0.0.1");
        login();
        lan = new PurifierStandIn();
        // freshAddress gives the device its own address, and StatusLayout.forProduct picks the
        // layout for product 1000000002.
        purifier = lan.addDevice(freshAddress(), 1000000002, StatusLayout.forProduct(1000000002));
        lan.start();
    }

    @After
    public void stopDevices() {
        lan.stop();
    }

    /** What the provisioning reported of the device (signal 10010). */
    private Bundle found() {
        // The keys the wizard reads from the found device. The name is the version followed by the
        // mac.
        Bundle b = new Bundle();
        b.putString("name", purifier.version + purifier.mac);
        b.putString("address", purifier.address);
        b.putString("mac", purifier.mac);
        b.putString("pid", String.valueOf(purifier.productId));
        b.putByteArray("handShakeKey", purifier.key);
        b.putString("version", purifier.version);
        return b;
    }

    private static String hex(String s) {
        return HexCodec.bytesToHex(s.getBytes());
    }

    /** The account's devices as the cloud lists them: did to name. */
    private JSONObject accountDevice(String did) throws Exception {
        // An array holds the reply because the lambda cannot assign a local. Only replies with
        // what 7 are kept, each copied because the looper recycles the original.
        final Message[] reply = new Message[1];
        Handler h = new Handler(Looper.getMainLooper(), m -> {
            if (m.what == 7) {
                reply[0] = Message.obtain(m);
            }
            return true;
        });
        // run() is called on the test thread, and its reply goes to the main looper, so idle()
        // delivers it before reply[0] is read.
        new UserDeviceRequest(h, UserSettingsHolder.DEFAULT.getUserId(), UserSettingsHolder.DEFAULT.getSessionToken()).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The "data" array is searched by did, and null comes back when the account does not hold
        // it.
        JSONArray list = new JSONObject(reply[0].getData().getString("response")).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (did.equals(list.getJSONObject(i).getString("did"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Fills the name and password, confirms, and waits up to 30 for the wizard to finish.
     */
    private void nameAndPassword(ActivityAddDevice wizard, String name, String password) throws Exception {
        ((EditText) wizard.findViewById(R.id.txtDevName)).setText(name);
        ((EditText) wizard.findViewById(R.id.txtDevPassword)).setText(password);
        wizard.findViewById(R.id.btnAddDeviceName).performClick();
        waitUntil("the wizard to close", 30, wizard::isFinishing);
        // the password is stored a moment after the wizard closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void nameAndPasswordGoToTheDeviceAndTheAccount() throws Exception {
        ActivityAddDevice wizard = open(null);
        // Hands the wizard the device as provisioning would, skipping the Wi-Fi setup.
        wizard.showPasswordSetFragment(found());
        shadowOf(Looper.getMainLooper()).idle();
        nameAndPassword(wizard, "Bedroom", "1234");
        assertEquals("Bedroom", purifier.name);
        // The device stores the hex form of the password typed.
        assertEquals(hex("1234"), purifier.password);
        assertEquals("Bedroom", accountDevice(purifier.mac).getString("name"));
        assertEquals(hex("1234"), SettingsStore.getInstance().getPassword(purifier.mac));
    }

    @Test
    public void lanDeviceIsBoundOnlyWithItsPassword() throws Exception {
        // Only "8888" typed in the wizard matches this stored hex.
        purifier.password = hex("8888");
        final boolean[] scanned = new boolean[1];
        // The flag turns true on a message with what 1, the end of the scan, and |= keeps it true
        // once set.
        DeviceManager.scanDevices(new Handler(Looper.getMainLooper(), m -> scanned[0] |= m.what == 1)).startScan();
        waitUntil("the LAN scan", 20, () -> scanned[0]);
        GalbemexDevice device = (GalbemexDevice) DeviceManager.getDevice(purifier.mac);
        // A local session must be up before the wizard opens, so the password check can go to the
        // device over the LAN.
        device.connect();
        waitUntil("the LAN session", 20, device::isLocalConnected);
        DeviceManager.setCurrentDevice(device);
        // AddDeviceUnAuth opens the wizard on page 10.
        ActivityAddDevice wizard = open(new Intent(app, ActivityAddDevice.class).putExtra("AddDeviceUnAuth", true));
        assertEquals(10, wizard.currentPage);
        ((EditText) wizard.findViewById(R.id.txtDevName)).setText("Study");
        ((EditText) wizard.findViewById(R.id.txtDevPassword)).setText("1111");
        wizard.findViewById(R.id.btnAddUnauth).performClick();
        // A wrong password shows the refusal toast and leaves the wizard open.
        waitUntil("the refusal", 20, () -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wizard.isFinishing());
        ((EditText) wizard.findViewById(R.id.txtDevPassword)).setText("8888");
        wizard.findViewById(R.id.btnAddUnauth).performClick();
        waitUntil("the wizard to close", 20, wizard::isFinishing);
        assertEquals("Study", accountDevice(purifier.mac).getString("name"));
        assertEquals(hex("8888"), SettingsStore.getInstance().getPassword(purifier.mac));

        // renamed from More settings: the cloud takes the name with the saved password
        ActivityMoreSetting more = Robolectric.buildActivity(ActivityMoreSetting.class,
                new Intent(app, ActivityMoreSetting.class).putExtra("pid", purifier.productId)).setup().get();
        more.findViewById(R.id.lyt_device_name).performClick();
        ActivityAddDevice rename = open(shadowOf(more).getNextStartedActivity());
        ((EditText) rename.findViewById(R.id.txtDevName)).setText("Kitchen");
        // Only the name is typed, so the password sent comes from SettingsStore.
        rename.findViewById(R.id.btnAddUnauth).performClick();
        waitUntil("the rename screen to close", 20, rename::isFinishing);
        assertEquals("Kitchen", accountDevice(purifier.mac).getString("name"));
        // The local device info takes the new name too.
        assertEquals("Kitchen", device.info.name);
    }

    @Test
    public void renameReachesTheAccount() throws Exception {
        // A random did under a fixed prefix binds a new device on each run.
        String did = String.format("AC:CF:24:%06X", new java.util.Random().nextInt(0x1000000));
        // Binds the device straight through the cloud, so the rename starts from "Living room".
        new AddDeviceRequest(app, UserSettingsHolder.DEFAULT.getUserId(), did, UserSettingsHolder.DEFAULT.getSessionToken(),
                null, "Living room", "k1", "2000000001").run();
        GalbemexDevice device = new GalbemexDevice(did, 2000000001);
        device.info.name = "Living room";
        DeviceManager.setCurrentDevice(device);
        ActivityAddDevice same = open(new Intent(app, ActivityAddDevice.class).putExtra("to_change_name", true));
        // the same name again closes the page, and its progress with it
        same.findViewById(R.id.btnAddUnauth).performClick();
        waitUntil("the page to close", 20, same::isFinishing);
        // The progress dialog is closed along with the page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ActivityAddDevice wizard = open(new Intent(app, ActivityAddDevice.class).putExtra("to_change_name", true));
        ((EditText) wizard.findViewById(R.id.txtDevName)).setText("Kitchen");
        wizard.findViewById(R.id.btnAddUnauth).performClick();
        waitUntil("the wizard to close", 20, wizard::isFinishing);
        assertEquals("Kitchen", accountDevice(did).getString("name"));
        assertEquals("Kitchen", device.info.name);
    }

    @Test
    public void anOfflineDeviceIsBoundThroughTheCloud() throws Exception {
        // neither on the LAN nor on line at the cloud: no local password check can run
        String did = String.format("AC:CF:25:%06X", new java.util.Random().nextInt(0x1000000));
        // A device built from the did alone, with no LAN session.
        GalbemexDevice device = new GalbemexDevice(did, 1000000002);
        device.info.name = "Hall";
        DeviceManager.setCurrentDevice(device);
        ActivityAddDevice wizard = open(new Intent(app, ActivityAddDevice.class).putExtra("AddDeviceUnAuth", true));
        ((EditText) wizard.findViewById(R.id.txtDevPassword)).setText("2468");
        wizard.findViewById(R.id.btnAddUnauth).performClick();
        waitUntil("the wizard to close", 20, wizard::isFinishing);
        assertEquals("Hall", accountDevice(did).getString("name"));
        // The typed password is saved even though the device never checked it.
        assertEquals(hex("2468"), SettingsStore.getInstance().getPassword(did));
    }

    @Test
    public void changePasswordSetsTheNewOne() throws Exception {
        // The device, the account and SettingsStore all start with the old password "1234".
        purifier.password = hex("1234");
        new AddDeviceRequest(app, UserSettingsHolder.DEFAULT.getUserId(), purifier.mac, UserSettingsHolder.DEFAULT.getSessionToken(),
                hex("1234"), "Old", "", "1000000002").run();
        SettingsStore.getInstance().savePassword(purifier.mac, hex("1234"));
        // to_change_password opens page 12, and deviceType is taken from pid.
        ActivityAddDevice wizard = open(new Intent(app, ActivityAddDevice.class)
                .putExtra("to_change_password", true).putExtra("pid", 1000000002));
        assertEquals(12, wizard.currentPage);
        assertEquals(1000000002, wizard.deviceType);
        // Moves to page 2, the Wi-Fi password step of setup.
        wizard.findViewById(R.id.btn2Setup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, wizard.currentPage);
        assertTrue(wizard.wifiPwdFragment.isVisible());
        // the device is set up again (UiAddLinkTest); it then reports itself as found
        wizard.showPasswordSetFragment(found());
        shadowOf(Looper.getMainLooper()).idle();
        nameAndPassword(wizard, "Bedroom", "5678");
        // The device now holds the new password's hex.
        assertEquals(hex("5678"), purifier.password);
        // the account that holds the device takes its new password
        assertEquals("Bedroom", accountDevice(purifier.mac).getString("name"));
    }
}
