/*
 * Lazily created singleton that holds the shared state for Wi-Fi configuration and device
 * scanning: the active SmartConfigTask, the result receiver, the listener, the handler and the
 * last scan results. Other classes in this package read and write its package-private fields
 * directly.
 */
package com.ralsadex.device.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import com.ralsadex.smartconfig.SmartConfigTask;
import com.ralsadex.udp.discovery.DeviceDiscovery;

public final class BroadLinkDeviceManager {

	/**
	 * Holds -1 when idle or stopped, 1 once started, 2 on success and 3 on failure or timeout.
	 */
	int status = -1;
	BroadcastReceiver resultReceiver;
	static String TAG = "BroadLinkDeviceManager";
	Handler handler;
	SmartConfigTask smartConfig;
	DeviceDiscovery deviceManager;
	Context context;
	ArrayList devices;
	HashMap deviceMap;

	WifiNetworkHelper wifiHelper;

	ConfigCallback listener;

	private static BroadLinkDeviceManager instance;

	public static BroadLinkDeviceManager getInstance() {
		if (instance == null)
			instance = new BroadLinkDeviceManager();
		return instance;
	}

	private BroadLinkDeviceManager() {
		deviceMap = new HashMap();
		// The no-argument Handler binds to the Looper of the thread that creates it, so posted
		// start and notify tasks run on that thread.
		handler = new Handler();
		resultReceiver = new ConfigResultReceiver(this);
		devices = new ArrayList();
		deviceManager = DeviceDiscovery.getInstance();
	}

}
