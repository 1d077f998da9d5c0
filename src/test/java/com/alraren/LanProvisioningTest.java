package com.alraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alraren.packet.AckResponse;
import com.alraren.packet.ConnectSession;
import com.alraren.packet.DeviceRequest;
import com.alraren.udp.session.AckReceiver;
import com.alraren.udp.session.PacketSendTask;
import com.alraren.udp.session.UdpTransmitter;
import com.galbemex.device.DeviceFactory;
import com.galbemex.device.EasyLinkConfig;
import com.galbemex.device.LanControlTest;
import com.galbemex.wifi.DataCallback;
import com.galbemex.wifi.WifiCallback;
import com.xxx.framework.network.NetWorkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;
import standin.device.StatusLayout;

/** Wi-Fi setup of a new purifier by EasyConnect, EasyLink and AP mode, and the EasyConnect timeout. */
@RunWith(RobolectricTestRunner.class)
public class LanProvisioningTest {
	private static final String BSSID = "aa:bb:cc:dd:ee:ff";
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private PurifierStandIn standIn;
	private PurifierDevice device;
	private HandlerThread thread;
	private Handler handler;
	private int phoneIp;

	@Before
	public void setUp() throws Exception {
		LanControlTest.phoneOnLoopbackWifi();
		// The phone's Wi-Fi address, which the tests pass on as the address the device should
		// answer.
		phoneIp = NetWorkHelper.getInstance().wifiInfo.getIpAddress();
		thread = new HandlerThread("lan-setup");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(Message.obtain(msg));
			}
		};
		standIn = new PurifierStandIn();
		// Tests that never call standIn.start run with a device that does not respond.
		device = standIn.addDevice("127.0.0.47", 1000000001, StatusLayout.STANDARD);
	}

	@After
	public void tearDown() {
		standIn.stop();
		thread.quit();
	}

	/**
	 * Success adds the AckResponse and an error adds the Integer code, so tests tell the two apart
	 * by type.
	 */
	private AlraRenClient easyConnect(int timeout, int ip) {
		AlraRenClient client = new AlraRenClient(timeout);
		client.listener = new AlraRenListener() {
			@Override
			public void onSuccess(AckResponse response) {
				results.add(response);
			}

			@Override
			public void onError(int code, String message) {
				results.add(code);
			}
		};
		client.callbackHandler = handler;
		client.start(BSSID, "home-pass-1", ip);
		return client;
	}

	@Test
	public void easyConnectReachesTheDevice() throws Exception {
		standIn.start();
		easyConnect(10000, phoneIp);
		// Waits up to 10 seconds for the first result. An error code arriving instead of an ack
		// would fail the cast.
		AckResponse ack = (AckResponse) results.poll(10, TimeUnit.SECONDS);
		assertNotNull(ack);
		assertTrue(ack.isSuccess());
		assertEquals(device.mac, ack.getId());
		assertEquals(device.address, ack.getName());
		// The device records the password it received.
		assertEquals("home-pass-1", device.wifiPassword);
	}

	@Test
	public void easyConnectTimesOutWithoutDevice() throws Exception {
		easyConnect(300, phoneIp);
		// With no device started and a 300 ms timeout, error code 1 arrives well inside the 5
		// second poll.
		assertEquals(1, results.poll(5, TimeUnit.SECONDS));
	}

	/** A start before the phone has an address reports it, and the next start still reaches the device. */
	@Test
	public void easyConnectWithoutAnAddressFailsAndStartsAgain() throws Exception {
		standIn.start();
		AlraRenClient client = easyConnect(10000, 0);
		// Starting with address 0 reports error code 2.
		assertEquals(2, results.poll(5, TimeUnit.SECONDS));
		// The same client is started again with the real address and must now produce a result.
		client.start(BSSID, "home-pass-1", phoneIp);
		assertNotNull("the next start runs", results.poll(10, TimeUnit.SECONDS));
	}

	/** EasyLink as the add-device screen starts it. */
	@Test
	public void easyLinkReachesTheDevice() throws Exception {
		standIn.start();
		EasyLinkConfig config = new EasyLinkConfig("HomeAP", "home-pass-2", "ig2_air", 10000);
		config.configResultListener = new DataCallback() {
			@Override
			public void onMessage(AckResponse message) {
				results.add(message);
			}
		};
		// Wires the EasyLink session by hand: a request for the BSSID and phone address, with a
		// UdpTransmitter as its worker.
		ConnectSession api = config.easyLink;
		api.request = new DeviceRequest(BSSID, phoneIp);
		api.active = true;
		UdpTransmitter sender = new UdpTransmitter(api.host, api.key, api.request, api.callback, api.port);
		api.worker = sender;
		// One thread sends packets. The port and socket are set only after it starts, and the
		// receiving thread starts once the socket on 8091 exists.
		new Thread(new PacketSendTask(sender)).start();
		sender.port = 8091;
		sender.socket = new DatagramSocket(sender.port);
		new Thread(new AckReceiver(sender)).start();
		// Polls up to 100 times every 100 ms, about 10 seconds. Each round idles the main looper
		// so callbacks posted there run under Robolectric.
		for (int i = 0; i < 100 && results.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AckResponse ack = (AckResponse) results.poll();
		assertNotNull(ack);
		assertEquals(device.mac, ack.getId());
		assertEquals("HomeAP", device.ssid);
		assertEquals("home-pass-2", device.wifiPassword);
		// The transmitter is closed by the time the result has arrived.
		assertTrue(sender.closed);
	}

	/** AP mode: the phone joins the device's access point and writes the credentials to its gateway. */
	@Test
	public void apModeWritesTheCredentials() throws Exception {
		standIn.start();
		WifiCallback session = DeviceFactory.create(handler);
		// Drives the session through its callbacks: onError with the device's address, then
		// onEvent with the SSID, password and cloud id.
		session.onError(device.address);
		session.onEvent("HomeAP", "home-pass-3", "did-7");
		Message msg;
		// Skips earlier messages until the one whose what is 10, which carries the outcome in its
		// Bundle.
		do {
			msg = (Message) results.poll(10, TimeUnit.SECONDS);
			assertNotNull(msg);
		} while (msg.what != 10);
		Bundle b = msg.getData();
		assertTrue(b.getBoolean("success"));
		assertEquals(device.mac, b.getString("did"));
		assertEquals("HomeAP", device.ssid);
		assertEquals("home-pass-3", device.wifiPassword);
		assertEquals("did-7", device.cloudId);
		session.onStart();
	}
}
