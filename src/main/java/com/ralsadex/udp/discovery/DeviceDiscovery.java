/*
 * Holds the shared state for discovering devices over UDP on the local Wi-Fi network: one
 * DatagramSocket, thread handles, flags, the local name and the XOR key. FindDeviceRunnable uses
 * this state to broadcast probes, and ListenRunnable uses it to receive replies. Whichever
 * runnable first locks this object creates the socket, and both then share it. Static helpers read
 * the Wi-Fi MAC and broadcast address through ContextHolder.context, decode received bytes, and
 * turn a nested JSON object into a map. Discovered devices are stored in DeviceInfo.deviceMap.
 */
package com.ralsadex.udp.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralsadex.app.context.ContextHolder;

import java.net.DatagramSocket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class DeviceDiscovery {
	private final String TAG = "UdpComm";

	private final int pollIntervalMs = 800;

	private final int retryCount = 3;

	private static DeviceDiscovery instance = new DeviceDiscovery();

	private static int maxDevices = 100;

	public Thread findThread = null;

	public DatagramSocket socket = null;

	private boolean running = false;

	public boolean findRunning = false;

	public Thread listenThread;

	public String localName = "0";

	public static long startTime = System.currentTimeMillis();

	private final static Charset UTF8 = Charset.forName("UTF-8");

	public DeviceDiscovery() {
	}

	/**
	 * The instance is created at class load, so the null branch runs only if the field is cleared
	 * later.
	 */
	public static synchronized DeviceDiscovery getInstance() {
		if (instance == null) {

			instance = new DeviceDiscovery();
		}
		return instance;
	}

	/**
	 * Returns the shared DeviceInfo.deviceMap itself, so callers see live discovery results and
	 * can change them.
	 */
	public static Map getDevices() {
		return DeviceInfo.deviceMap;
	}

	/**
	 * 开始监听线程
	 */
	public final synchronized void startListening() {
		// A finished thread is replaced, and start runs only in the NEW state, so repeated calls
		// while the thread is listening do nothing.
		if ((listenThread == null)
				|| (listenThread.getState() == Thread.State.TERMINATED)) {
			listenThread = new Thread(new ListenRunnable(this));
		}

		System.out.println("doListenerDeviceBroadcast====:"
				+ listenThread.getState().toString());

		if (listenThread.getState() == Thread.State.NEW) {
			System.out.println("doListenerDeviceBroadcast====bcThread.start():");
			listenThread.start();
		}
	}

	String xorKey = "";

	/**
	 * XORs every byte of the buffer in place, not only the first dataLen, then builds the string
	 * from the received prefix using the platform default charset.
	 */
	static String decodeXor(byte[] data, int dataLen) {
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (data[i] ^ (byte) 0x54);
		return new String(data, 0, dataLen);
	}

	/**
	 * Returns null when the text is not JSON or has no object under key.
	 */
	public static Map parseStringMap(String key, String value) {
		try {
			final Map map = new HashMap();
			final JSONTokener tokener = new JSONTokener(value);
			final JSONObject jo = new JSONObject(tokener);
			final JSONObject voice_jo = jo.getJSONObject(key);
			final Iterator it = voice_jo.keys();
			while (it.hasNext()) {
				final String k = (String) it.next();
				String v = voice_jo.getString(k);
				if (v == null)
					v = "";
				map.put(k, v);
			}
			return map;
		} catch (Exception e) {
		}
		return null;
	}

	static String getWifiMac() {
		String wifiMac = "";
		try {
			WifiManager wi = (WifiManager) ContextHolder.context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wi.getConnectionInfo();
			wifiMac = wInfo.getMacAddress();
		} catch (Exception e) {

		}
		return wifiMac;
	}

	/**
	 * Keeps the first three octets of the Wi-Fi IPv4 address, which is stored low byte first, and
	 * sets the last octet to 255; for example 0x0A01A8C0 gives 192.168.1.255.
	 */
	static String getBroadcastAddress() {
		String broadcastAddress = "";
		try {
			WifiManager wi = (WifiManager) ContextHolder.context
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo wInfo = wi.getConnectionInfo();
			int ipAddress = wInfo.getIpAddress();
			int ip[] = new int[4];
			ip[0] = ipAddress & 0xFF;
			ip[1] = (ipAddress >> 8) & 0xFF;
			ip[2] = (ipAddress >> 16) & 0xFF;
			ip[3] = 255;
			broadcastAddress = ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3];
		} catch (Exception e) {
		}
		return broadcastAddress;
	}
}
