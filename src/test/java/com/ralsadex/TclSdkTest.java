package com.ralsadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralsadex.device.DeviceInfoCollector;
import com.ralsadex.device.callback.DeviceStatusRecord;
import com.ralsadex.device.callback.DevicesCallback;
import com.ralsadex.device.manager.BroadLinkDeviceManager;
import com.ralsadex.device.manager.ConfigCallback;
import com.ralsadex.device.manager.DeviceScanTask;
import com.ralsadex.service.AccountSdk;
import com.ralsadex.service.PushSdk;
import com.ralsadex.udp.discovery.DeviceDiscovery;
import com.ralsadex.udp.discovery.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.tcl.TclDeviceStandIn;

/** The TCL SDK's LAN discovery, SmartConfig and init against the TCL device stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TclSdkTest {

	private static final String MAC = "AC:CF:23:40:12:7E";
	private Application app;
	private TclDeviceStandIn device;
	/**
	 * Each entry is the callback's {result, mac} pair.
	 */
	private final List<String[]> results = Collections.synchronizedList(new ArrayList<String[]>());

	@Before
	public void phoneOnWifi() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Phone state and location are granted so init can read the identifiers and position
		// checked in initFillsThePhonesInfo.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setMacAddress("02:00:00:5e:00:53");
		// The connection SSID carries quotes, as WifiManager reports names it can decode, while
		// ScanResult.SSID below has none.
		shadowOf(info).setSSID("\"HomeNet\"");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		ScanResult home = new ScanResult();
		home.SSID = "HomeNet";
		// The capabilities string is where the scan result's security type is read from.
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wifi).setScanResults(List.of(home));
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		// Both the per-type and the active network info are set, so either lookup finds a
		// connected Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(net);
		// The device joins only HomeNet with secret123, which smartConfigFailsAfterItsTimeout
		// relies on.
		device = new TclDeviceStandIn(MAC, "客厅净化器", "HomeNet", "secret123");
		device.start();
	}

	@After
	public void stopDevice() {
		device.stop();
	}

	@Test
	public void initFillsThePhonesInfo() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000017");
		shadowOf(tm).setNetworkOperatorName("CMCC");
		// The operator code splits into country 460 (first three digits) and network 00 (the
		// rest), as asserted below.
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// The id file in app-private storage is read back by init as tsdkId.
		try (FileOutputStream out = app.openFileOutput("tsdkid", Context.MODE_PRIVATE)) {
			out.write("TSDK-42".getBytes());
		}
		// getInstance inits once per process; init again for this phone
		PushSdk.getInstance(app).init(app);
		assertEquals("TSDK-42", DeviceInfoCollector.tsdkId);
		assertEquals("860000000000017", DeviceInfoCollector.deviceId);
		assertEquals("CMCC", DeviceInfoCollector.operatorName);
		assertEquals("EDGE", DeviceInfoCollector.networkTypeName);
		assertEquals("460", DeviceInfoCollector.mobileCountryCode);
		assertEquals("00", DeviceInfoCollector.mobileNetworkCode);
		assertEquals("W", DeviceInfoCollector.networkType);
		assertEquals("31.23", DeviceInfoCollector.latitude);
		assertEquals("121.47", DeviceInfoCollector.longitude);
		assertEquals(Build.MODEL, DeviceInfoCollector.deviceModel);
		// Width and height joined by '*', each a positive integer with no leading zero.
		assertTrue(DeviceInfoCollector.screenSize.matches("[1-9][0-9]*\\*[1-9][0-9]*"));
		assertEquals("2.3.1.116", DeviceInfoCollector.appVersion);
	}

	@Test
	public void scanDeliversTheDevicesThatAnswer() throws Exception {
		// Set before the scan, so the log and report checks below look for a known value.
		device.pass = "dev-pass-7";
		PushSdk.getInstance(app).init(app);
		List<DeviceStatusRecord> found = scan();
		assertEquals(1, found.size());
		DeviceStatusRecord d = found.get(0);
		assertEquals("客厅净化器", d.name);
		assertEquals(MAC, d.mac);
		assertEquals("127.0.0.1", d.ip);
		// The port is reported as a string.
		assertEquals("30025", d.port);
		assertEquals(device.model, d.model);
		assertEquals(device.firmware, d.firmware);
		assertEquals(device.vendor, d.vendor);
		assertTrue(d.available && d.ready);
		// the device's password stays out of the log and the report file
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(device.pass));
		}
		// The report is under external storage when it is mounted, otherwise under the app's files
		// directory.
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : app.getFilesDir();
		byte[] report = Files.readAllBytes(new File(base, "tclshbczqj/report_local.txt").toPath());
		assertFalse(new String(report, StandardCharsets.UTF_8).contains(device.pass));
		// an alive declaration from the device's address is noted against it
		declareAlive();
		// deviceMap is keyed by MAC, and lastAliveTime turns positive once the declaration is
		// handled.
		await(5000, () -> ((DeviceInfo) DeviceInfo.deviceMap.get(MAC)).lastAliveTime > 0);
		// a device that stopped answering is not reported by the next scan
		device.stop();
		// The scan still calls back, with an empty list.
		assertTrue(scan().isEmpty());
	}

	/** The device's alive declaration, XOR-coded as its replies are, to the phone's discovery socket. */
	private static void declareAlive() throws Exception {
		// Each byte is XORed with one key byte, which the receiver undoes with the same XOR.
		byte[] out = ("{\"msgid\":\"alive_declare\",\"wifi_module_mac\":\"" + MAC + "\"}").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < out.length; i++) {
			out[i] ^= 0x54;
		}
		// Sent from a free loopback port to the port DeviceDiscovery's socket holds when this
		// runs.
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			s.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"),
					DeviceDiscovery.getInstance().socket.getLocalPort()));
		}
	}

	/**
	 * The task runs on its own thread and reports through the callback. Only the first delivery is
	 * returned, after waiting up to 10 s.
	 */
	private List<DeviceStatusRecord> scan() throws Exception {
		final List<List<DeviceStatusRecord>> delivered = new ArrayList<List<DeviceStatusRecord>>();
		new Thread(new DeviceScanTask(BroadLinkDeviceManager.getInstance(), "phone", new DevicesCallback() {
			public void onDevicesFound(ArrayList devices) {
				delivered.add(new ArrayList<DeviceStatusRecord>(devices));
			}
		})).start();
		await(10000, () -> !delivered.isEmpty());
		return delivered.get(0);
	}

	@Test
	public void smartConfigReportsTheDeviceMac() throws Exception {
		AccountSdk.getInstance().startConfig(app, "HomeNet", "secret123", callback());
		await(10000, () -> !results.isEmpty());
		// The extra wait and idle let any second callback land, so the size check catches
		// duplicate results.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		// Success reports "1" with the device's MAC.
		assertArrayEquals(new String[] {"1", MAC}, results.get(0));
		assertEquals("HomeNet", device.joinedSsid);
		AccountSdk.getInstance().stopConfig(app);
	}

	@Test
	public void smartConfigFailsAfterItsTimeout() throws Exception {
		// Wall-clock start, to show the failure comes no earlier than 65 s.
		long start = System.currentTimeMillis();
		// the device can't join with a wrong password, so it never answers
		AccountSdk.getInstance().startConfig(app, "HomeNet", "wrong-pass", callback());
		await(75000, () -> !results.isEmpty());
		assertTrue(System.currentTimeMillis() - start >= 65000);
		// Failure reports "-1" with no MAC.
		assertArrayEquals(new String[] {"-1", null}, results.get(0));
		assertNull(device.joinedSsid);
	}

	private ConfigCallback callback() {
		return new ConfigCallback() {
			public void onResult(String result, String mac) {
				results.add(new String[] {result, mac});
			}
		};
	}

	/** Runs the main looper (where the SDK's handler and broadcasts run) until done or timeout. */
	private static void await(long millis, Callable<Boolean> done) throws Exception {
		// The deadline is wall-clock. Each round idles the main looper and sleeps 50 ms, and the
		// final idle and check after the loop count a result that lands right at the deadline.
		long end = System.currentTimeMillis() + millis;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}
}
