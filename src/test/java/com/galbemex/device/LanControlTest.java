package com.galbemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galbemex.app.AppHolder;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.tcl.TclDeviceInfo;
import com.galbemex.g.basic.BasicProtocol;
import com.galbemex.g.extended.ExtendedProtocol;
import com.galbemex.g.plc.PlcProtocol;
import com.galbemex.g.standard.StandardProtocol;
import com.galbemex.protocol.AttributeProtocol;
import com.galbemex.universal.R;
import com.galbemex.wifi.WifiDeviceInfo;
import com.xxx.framework.network.NetWorkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;
import standin.device.StatusLayout;

/** LAN discovery, handshake, status reports, attribute commands and the password check against the purifier stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LanControlTest {
	/**
	 * Filled on the handler thread and drained on the test thread, so a blocking queue lets next()
	 * wait with a timeout.
	 */
	private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
	private PurifierStandIn standIn;
	private HandlerThread thread;
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		phoneOnLoopbackWifi();
		thread = new HandlerThread("lan-test");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles msg once handleMessage returns, so a copy is queued instead
				// of the original.
				messages.add(Message.obtain(msg));
			}
		};
		standIn = new PurifierStandIn();
		// The first device added is devices.get(0), which the handshake, command and wrong-key
		// tests use.
		standIn.addDevice("127.0.0.42", 1000000001, StatusLayout.STANDARD);
		PurifierDevice extended = standIn.addDevice("127.0.0.43", 1000000003, StatusLayout.EXTENDED);
		// Attributes 65548 and 65554 get distinct values, so eachFamilyParsesItsStatus can read
		// them back from the extended report.
		extended.set(65548, 48);
		extended.set(65554, 54);
		// The third device added, so findsEveryDeviceOnTheLan reads it as devices.get(2).
		standIn.addDevice("127.0.0.44", 2000000001, StatusLayout.PLC);
		standIn.addDevice("127.0.0.45", 1000000002, StatusLayout.BASIC);
		standIn.addDevice("127.0.0.46", 2000001000, StatusLayout.TCL);
		standIn.start();
	}

	@After
	public void tearDown() {
		standIn.stop();
		thread.quit();
	}

	/** The phone's Wi-Fi: 127.0.0.1/24, so the search goes to 127.0.0.255; the all-hosts probe goes to 127.0.0.1. */
	public static void phoneOnLoopbackWifi() throws Exception {
		System.setProperty(UdpBroadcastRunnable.PROBE_ADDRESS_PROPERTY, "127.0.0.1");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		DhcpInfo dhcp = new DhcpInfo();
		// The DHCP address is taken from the WifiInfo so both report the same phone address.
		dhcp.ipAddress = wifi.getIpAddress();
		dhcp.netmask = 0x00ffffff;
		dhcp.gateway = 0x0200007f;
		// The NetWorkHelper singleton's fields are written directly, so the app reads this network
		// and not the system's.
		NetWorkHelper.getInstance().wifiInfo = wifi;
		NetWorkHelper.getInstance().dhcpInfo = dhcp;
	}

	/** The device as the app knows it after a search reply: through the scan observer into the device list. */
	static Device known(PurifierDevice d, byte[] key) {
		// Only the address, mac, version, key and product id come from the device; the rest are
		// left empty, null or zero.
		WifiDeviceInfo found = new WifiDeviceInfo(d.address, d.mac, d.version, "", key, null, null, null, 0, 0, 0,
				0, false, d.productId);
		// Feeding the scan observer as a search reply would adds the device to DeviceManager,
		// where it is then looked up by mac.
		DeviceManager.getInstance().scanObserver.update(null, found);
		return DeviceManager.getDevice(d.mac);
	}

	/**
	 * The default branch covers STANDARD.
	 */
	static AttributeProtocol protocolFor(StatusLayout layout) {
		switch (layout) {
		case EXTENDED:
			return new ExtendedProtocol();
		case BASIC:
			return new BasicProtocol();
		case TCL:
			return new TclDeviceInfo();
		case PLC:
			return new PlcProtocol();
		default:
			return new StandardProtocol();
		}
	}

	/**
	 * Each poll waits up to 8 s. A message of another kind is dropped and the wait starts again,
	 * and a timeout fails the test with the awaited code.
	 */
	private Message next(int what) throws InterruptedException {
		while (true) {
			Message m = messages.poll(8, TimeUnit.SECONDS);
			assertNotNull("no message " + what, m);
			if (m.what == what) {
				return m;
			}
		}
	}

	/**
	 * onResult starts the handshake with the device's own key. Code 2 is what a handshake with the
	 * right key ends in, while a wrong key gives 3.
	 */
	private DeviceCommunicate connect(PurifierDevice d) throws InterruptedException {
		DeviceCommunicate dc = new DeviceCommunicate(handler, known(d, d.key));
		dc.onResult(d.address, d.mac);
		next(2);
		return dc;
	}

	@Test
	public void findsEveryDeviceOnTheLan() throws Exception {
		// Starts a search. Each reply arrives as code 0 carrying a WifiDeviceInfo.
		new DeviceCommunicate(handler).onTime(300);
		Map<String, WifiDeviceInfo> found = new HashMap<String, WifiDeviceInfo>();
		// The first reply must come within 8 s and each later one within 3 s of the previous.
		// Keying by address counts a device that answers twice only once.
		for (Message m = next(0); m != null; m = messages.poll(3, TimeUnit.SECONDS)) {
			WifiDeviceInfo info = (WifiDeviceInfo) m.obj;
			found.put(info.address, info);
		}
		// the search ends by the (Robolectric) uptime clock
		ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
		// Code 1 closes the search once the clock has moved past its window.
		next(1);
		for (PurifierDevice d : standIn.devices) {
			assertNotNull(d.address, found.get(d.address));
		}
		PurifierDevice d = standIn.devices.get(2);
		WifiDeviceInfo info = found.get(d.address);
		assertEquals(d.productId, info.productId);
		assertEquals(d.mac, info.mac);
		assertEquals("1.0.3.01-001", info.version);
		// The expected name is the default name resource plus an underscore suffix.
		assertEquals(AppHolder.getInstance().app.getString(R.string.dev_name_default) + "_002C", info.name);
		assertEquals(new String(d.key), new String(info.handshakeKey));
	}

	@Test
	public void statusAndCommandsAfterHandshake() throws Exception {
		PurifierDevice d = standIn.devices.get(0);
		DeviceCommunicate dc = connect(d);
		AttributeProtocol protocol = new StandardProtocol();
		// The first status report after the handshake, parsed with the same layout the device
		// uses.
		protocol.parseBuffer((byte[]) next(8).obj);
		assertEquals((byte) 1, protocol.getAttribute(6));
		assertEquals((short) 35, protocol.getAttribute(65537));

		// Sets attribute 11 to 3. The device's next report and its own mode() must both show the
		// new value.
		dc.onData(protocol.encodeBytes(11, (byte) 3));
		protocol.parseBuffer((byte[]) next(8).obj);
		assertEquals((byte) 3, protocol.getAttribute(11));
		assertEquals(3, d.mode());

		d.password = "secret";
		// With the device password set, a wrong guess yields code 7 and the right one yields 6.
		dc.onVersion("guess");
		next(7);
		dc.onVersion("secret");
		next(6);
		dc.onStart();
	}

	@Test
	public void eachFamilyParsesItsStatus() throws Exception {
		// Each layout gets its own session and the parser that protocolFor picks for it.
		for (PurifierDevice d : standIn.devices) {
			DeviceCommunicate dc = connect(d);
			AttributeProtocol protocol = protocolFor(d.layout);
			protocol.parseBuffer((byte[]) next(8).obj);
			assertEquals(d.layout.name(), (byte) 1, protocol.getAttribute(6));
			assertEquals(d.layout.name(), (short) 35, protocol.getAttribute(65537));
			if (protocol instanceof ExtendedProtocol) {
				// the three shorts after 65549 are three attributes
				assertEquals((short) 48, protocol.getAttribute(65548));
				assertEquals((short) 54, protocol.getAttribute(65554));
			}
			if (protocol instanceof PlcProtocol) {
				// The PLC family encodes power as a Boolean, and the device's power() must show it
				// off afterwards.
				dc.onData(protocol.encodeBytes(6, Boolean.FALSE));
				protocol.parseBuffer((byte[]) next(8).obj);
				assertEquals((byte) 0, protocol.getAttribute(6));
				assertEquals(0, d.power());
			}
			dc.onStart();
		}
	}

	@Test
	public void wrongHandshakeKeyIsRefused() throws Exception {
		PurifierDevice d = standIn.devices.get(0);
		// The key passed differs from the device's key, so the handshake ends in code 3 instead of
		// 2.
		DeviceCommunicate dc = new DeviceCommunicate(handler, known(d, new byte[16]));
		dc.onResult(d.address, d.mac);
		next(3);
		dc.onStart();
	}
}
