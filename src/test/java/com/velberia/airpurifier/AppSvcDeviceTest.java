/*
 * Signs in, binds a device to the account and waits until DeviceManager's refresh lists it as
 * bound. It then connects the push client and drives online changes and a status feed through
 * StandIns until the device object reflects them. Finally it checks that a command sent with no
 * LAN session reaches the cloud as exactly one message. The push client is disconnected after each
 * run.
 */
package com.velberia.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.galbemex.core.manager.PushClient;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.velberia.airpurifier.activity.UiListSupport;
import com.velberia.airpurifier.net.device.AddDeviceRequest;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.device.PurifierDevice;
import standin.device.StatusLayout;

/** The account's device list from the cloud, pushed online changes and status, and commands sent through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class AppSvcDeviceTest {

    @After
    public void tearDown() {
        // The push client is a shared instance, so it is disconnected to keep its connection from
        // leaking into other tests.
        PushClient.getInstance().disconnect();
    }

    interface Push {
        void send() throws Exception;
    }

    /**
     * This sends at most 10 times, 1 s apart, and stops as soon as the condition holds. The final
     * assert fails if it never did.
     */
    private static void pushUntil(String what, Push push, BooleanSupplier seen) throws Exception {
        for (int i = 0; i < 10 && !seen.getAsBoolean(); i++) {
            push.send();
            UiListSupport.loopFor(1000);
        }
        assertTrue(what, seen.getAsBoolean());
    }

    @Test
    public void cloudDeviceFollowsPushesAndTakesCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = AppSvcSupport.signIn(app);
        // The last byte comes from the uid's hash: for example, a hash of 0x1234 masked by 0xff
        // gives 0x34, so the address becomes C8:93:46:00:24:34, fixed for a given account.
        String did = String.format("C8:93:46:00:24:%02X", uid.hashCode() & 0xff);
        new AddDeviceRequest(app, uid, did, AppSvcSupport.sessionId(), "", "living room", "", "1000000001").run();

        // the refresh reads the account's list (userDev/getDev) after the LAN scan
        DeviceManager.create(new Handler(Looper.getMainLooper())).refreshDevices();
        // This waits up to 15 s until the refresh has both created the device and marked it bound.
        UiListSupport.loopUntil("cloud list", 15000, () -> DeviceManager.getDevice(did) != null
                && DeviceManager.getDevice(did).isBound());
        GalbemexDevice device = (GalbemexDevice) DeviceManager.getDevice(did);

        PushClient.getInstance().connect(uid);
        // pushes made before the channel is subscribed wait offline, so they are repeated until seen
        pushUntil("offline push", () -> StandIns.setDeviceOnline(did, false), () -> !device.isOnline());
        pushUntil("online push", () -> StandIns.setDeviceOnline(did, true), device::isOnline);
        PurifierDevice reported = new PurifierDevice("127.0.0.240", 1000000001, StatusLayout.forProduct(1000000001));
        reported.set(6, 0);
        // The status bytes are base64-encoded without line breaks. The condition below needs the
        // device to be ready and to report power 0.
        String status = Base64.encodeToString(reported.status(), Base64.NO_WRAP);
        pushUntil("status feed", () -> StandIns.reportStatus(did, status),
                () -> device.isReady() && device.getPowerState() == 0);

        // no LAN session: the command goes through the cloud (index/send)
        device.setPower(1);
        UiListSupport.loopUntil("cloud command", 10000, () -> {
            try {
                return !StandIns.cloudMessages(did).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // Exactly one cloud message means the single setPower call was sent once.
        assertEquals(1, StandIns.cloudMessages(did).size());
    }
}
