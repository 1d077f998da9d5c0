/*
 * Tests the device model above the LAN layer: DeviceManager's scan and device list, and
 * GalbemexDevice's connection, status getters, commands and password handling. It also covers
 * saving and reloading through SettingsStore and status pushed from the cloud. A trimmed App sets
 * up only AppHolder and SettingsStore. setUp points the phone at loopback, resets the
 * DeviceManager singleton and starts three devices; tearDown disconnects every known device before
 * stopping them. Asynchronous work is awaited by running the main looper in 20 ms steps alongside
 * real time.
 */
package com.galbemex.device.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.galbemex.app.AppHolder;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceResultListener;
import com.galbemex.device.LanControlTest;
import com.galbemex.device.PasswordVerifyListener;
import com.galbemex.gopush.GoPushConnection;
import com.galbemex.gopush.GoPushListenerImpl;
import com.galbemex.util.HexCodec;
import com.velberia.airpurifier.AirPurifierApp;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;
import standin.device.StatusLayout;
import standin.push.PushStandIn;

/** The model side: scan, connect and handshake, status into the model, commands and the password, against the purifier stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceCoreTest.App.class)
public class DeviceCoreTest {
	/** The app with only what the device core needs: the holder and the settings. */
	public static final class App extends AirPurifierApp {
		@Override
		public void onCreate() {
			// super.onCreate is not called, so only these two pieces of app state exist during the
			// tests.
			AppHolder.getInstance().app = this;
			SettingsStore.init(this);
		}
	}


	private PurifierStandIn standIn;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		LanControlTest.phoneOnLoopbackWifi();
		// Touches the application so App.onCreate has run before DeviceManager is reset and used.
		RuntimeEnvironment.getApplication();
		// Dropping the singleton discards devices from earlier tests, so each test starts with a
		// fresh manager.
		DeviceManager.instance = null;
		standIn = new PurifierStandIn();
		standIn.addDevice("127.0.0.112", 1000000001, StatusLayout.STANDARD);
		standIn.addDevice("127.0.0.113", 1000000003, StatusLayout.EXTENDED);
		standIn.addDevice("127.0.0.114", 2000000001, StatusLayout.PLC);
		standIn.start();
	}

	@After
	public void tearDown() {
		for (Device d : DeviceManager.getDeviceList()) {
			d.disconnect();
		}
		standIn.stop();
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds (15 s at most). */
	static void await(Callable<Boolean> condition) throws Exception {
		// A 15 s wall-clock budget; each pass advances the looper clock by 20 ms and sleeps 20 ms,
		// so posted delays fire at roughly real pace.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private GalbemexDevice scanAndConnect(final PurifierDevice stand) throws Exception {
		// Records every scan message as "what:obj"; the scan is done at "6:true", and "1:null"
		// must also have been seen.
		Handler ui = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				results.add(msg.what + ":" + msg.obj);
				return true;
			}
		});
		DeviceManager.scanDevices(ui).startScan();
		await(() -> results.contains("6:true"));
		assertTrue(results.contains("1:null"));
		final GalbemexDevice d = (GalbemexDevice) DeviceManager.getDevice(stand.mac);
		d.connect();
		await(() -> d.isConnected() && d.isReady());
		return d;
	}

	@Test
	public void scanFindsTheDevicesAndCommandsReachTheOne() throws Exception {
		final PurifierDevice stand = standIn.devices.get(0);
		final GalbemexDevice d = scanAndConnect(stand);
		for (PurifierDevice p : standIn.devices) {
			assertEquals(p.productId, DeviceManager.getDevice(p.mac).getProductId());
		}
		assertTrue(d.isLocal());
		assertTrue(d.isAuthorized());
		// These are the device's initial status values: power 1, PM2.5 35 (also read as the string
		// from getValue(3)) and 50% filter life.
		assertEquals(1, d.getPowerState());
		assertEquals(35, d.getPm25());
		assertEquals("35", d.getValue(3));
		assertEquals(50, d.getFilterPercent());

		d.setSpeedMode(3);
		d.setFanSpeed(2);
		d.setChildLock(true);
		d.setPower(0);
		// The wait is on the last command only, power off on both sides; the earlier mode, fan and
		// lock commands are then checked as already applied.
		await(() -> stand.power() == 0 && d.getPowerState() == 0);
		assertEquals(3, stand.mode());
		assertEquals(2, stand.fan());
		assertEquals(1, stand.childLock());
		assertEquals(3, d.getSpeedMode());
		assertTrue(d.isChildLock());

		d.resetFilter();
		d.setName("Bedroom");
		// resetFilter must bring attribute 65541 on the device to 0, after which the model reports
		// 100% filter life.
		await(() -> stand.get(65541) == 0 && "Bedroom".equals(stand.name));
		assertEquals(100, d.getFilterPercent());
	}

	@Test
	public void thePasswordIsSetAndAWrongOneRefused() throws Exception {
		final PurifierDevice stand = standIn.devices.get(0);
		final GalbemexDevice d = scanAndConnect(stand);
		// Hex of the password's bytes, uppercase as HexCodec writes it: "1234" becomes "31323334".
		final String hex = HexCodec.bytesToHex("1234".getBytes());
		d.linker.resultListener = new DeviceResultListener() {
			public void onSuccess() {
				results.add("set");
			}

			public void onFailure() {
				results.add("not set");
			}
		};
		// onName is driven directly with the hex; the test expects it to reach the device as its
		// password and to report through resultListener.
		d.linker.communicate.onName(hex);
		await(() -> results.contains("set"));
		assertEquals(hex, stand.password);
		assertTrue(d.isPasswordSet());

		// the saved password is checked on the next connection
		d.disconnect();
		// A different saved password is stored before reconnecting, so the check fails and the
		// device is connected but not authorised.
		d.info.password = HexCodec.bytesToHex("0000".getBytes());
		d.connect();
		await(() -> d.isConnected() && !d.isAuthorized());
		d.linker.verifyListener = new PasswordVerifyListener() {
			public void onSuccess() {
				results.add("verified");
			}

			public void onFailure() {
				results.add("refused");
			}
		};
		// Answering with the device's real password through onVersion passes the check, calls
		// verifyListener and authorises the device.
		d.linker.communicate.onVersion(hex);
		await(() -> results.contains("verified") && d.isAuthorized());
	}

	@Test
	public void savedDevicesComeBackAndUnauthorizedOnesLoseTheirPassword() throws Exception {
		// Built directly and never scanned, so its state reaches a later DeviceManager only
		// through save and the SettingsStore keys.
		GalbemexDevice d = new GalbemexDevice("AC:CF:23:00:00:09", 1000000003);
		d.info.name = "Hall";
		d.setBound(true);
		SettingsStore.getInstance().savePassword(d.getDeviceId(), "31");
		SettingsStore.getInstance().putString(d.getDeviceId() + "location_cc", "101010100");
		SettingsStore.getInstance().putString("location_cc", "101010100");
		d.save();

		// Clearing the singleton makes getDevice reload the device from stored settings.
		DeviceManager.instance = null;
		GalbemexDevice back = (GalbemexDevice) DeviceManager.getDevice("AC:CF:23:00:00:09");
		assertEquals("Hall", back.getName());
		assertTrue(back.isBound());
		assertEquals("31", back.info.password);

		// The test expects markUnauthorized to clear the stored password and to leave this device
		// as the current one.
		DeviceManager.markUnauthorized(back);
		assertFalse(back.isAuthorized());
		assertNull(SettingsStore.getInstance().getPassword(back.getDeviceId()));
		assertEquals(back, DeviceManager.getCurrentDevice());

		// Only keys prefixed with the device id are cleared; the global "location_cc" survives.
		SettingsStore.getInstance().clearDeviceState(back.getDeviceId());
		assertNull(SettingsStore.getInstance().getString(back.getDeviceId() + "location_cc", null));
		assertEquals("101010100", SettingsStore.getInstance().getString("location_cc", null));

		DeviceManager.removeDevice(back);
		// A fresh manager after removal no longer knows the mac.
		DeviceManager.instance = null;
		assertNull(DeviceManager.getDevice("AC:CF:23:00:00:09"));
	}

	@Test
	public void pushedStatusAndOnlineReachTheAccountsDevices() throws Exception {
		// The cloud record has online 1 and an empty status, so the device is bound and online but
		// not ready.
		DeviceManager.getInstance().mergeCloud(new JSONArray(
				"[{\"did\":\"AC:CF:23:00:00:07\",\"pid\":1000000003,\"name\":\"Hall\",\"online\":1,\"status\":\"\"}]"));
		final GalbemexDevice d = (GalbemexDevice) DeviceManager.getDevice("AC:CF:23:00:00:07");
		assertTrue(d.isBound() && d.isOnline() && !d.isReady());

		// Port 0 for both lets the push server take free ports; the connection uses its HTTP one.
		PushStandIn push = new PushStandIn(0, 0);
		push.start();
		GoPushConnection connection = new GoPushConnection("127.0.0.1", push.httpPort(), "PUSHB_u1", 30, 0, 0,
				new GoPushListenerImpl(null), true);
		connection.start();
		try {
			assertTrue(connection.connected);
			byte[] status = new byte[37];
			status[2] = (byte) 0x80; // power, the first flag bit
			status[3] = 80; // PM2.5
			push.push("PUSHB_u1", feed("status_feed", "{\"did\":\"AC:CF:23:00:00:07\",\"status\":\""
					+ Base64.encodeToString(status, Base64.NO_WRAP) + "\"}"), 0);
			// The status goes through the encrypted feed envelope; the wait ends once the decoded
			// PM2.5 reaches the model.
			await(() -> d.getPm25() == 80);
			assertEquals(1, d.getPowerState());

			// while the LAN session is up, pushed status is not taken
			d.sessionUp = true;
			status[3] = 90;
			push.push("PUSHB_u1", feed("status_feed", "{\"did\":\"AC:CF:23:00:00:07\",\"status\":\""
					+ Base64.encodeToString(status, Base64.NO_WRAP) + "\"}"), 0);
			push.push("PUSHB_u1", feed("dev_online", "{\"did\":\"AC:CF:23:00:00:07\",\"online\":\"0\"}"), 0);
			// The online message was pushed after the second status, so once it is handled, the
			// unchanged PM2.5 of 80 shows the status was ignored, assuming pushes are handled in
			// the order sent.
			await(() -> !d.cloudOnline);
			assertEquals(80, d.getPm25());
		} finally {
			connection.close();
			push.stop();
		}
		// Checked after the finally block, so it covers the close done there.
		assertTrue(connection.closed);
	}

	private static String feed(String type, String body) throws Exception {
		// The inner JSON carries the message type and body; it is AES-encrypted into the outer
		// object's "data" field.
		JSONObject inner = new JSONObject().put("msgtype", type).put("msgbody", body);
		return new JSONObject().put("data", AesCrypto.encrypt(inner.toString())).toString();
	}
}
