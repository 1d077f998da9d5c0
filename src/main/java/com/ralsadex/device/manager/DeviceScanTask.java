/*
 * Performs a blocking device scan. It sets the local name, starts or reuses the discovery thread
 * and listener, waits three seconds for replies, and copies each DeviceInfo from the discovery map
 * into a DeviceStatusRecord in the manager's devices list. A ScanResultNotifier posted to the
 * manager's handler passes the finished list to the callback.
 */
package com.ralsadex.device.manager;

import java.util.Collection;
import java.util.Iterator;

import com.ralsadex.device.callback.DeviceStatusRecord;
import com.ralsadex.device.callback.DevicesCallback;
import com.ralsadex.device.manager.util.NameDecoder;
import com.ralsadex.udp.discovery.DeviceDiscovery;
import com.ralsadex.udp.discovery.DeviceInfo;
import com.ralsadex.udp.discovery.FindDeviceRunnable;

public final class DeviceScanTask implements Runnable {
	private final String ssid1;
	final BroadLinkDeviceManager owner;
	private final DevicesCallback callback;

	public DeviceScanTask(BroadLinkDeviceManager manager, String sys, DevicesCallback callback) {
		super();
		this.owner = manager;
		this.ssid1 = sys;
		this.callback = callback;
	}

	public final void run() {
		this.owner.deviceManager.localName = ssid1;
		this.owner.deviceManager.findRunning = true;

		// 查找线程未启动则启动一个线程查找devices并存放到Map，否则清空已找到的设备
		DeviceDiscovery discovery = this.owner.deviceManager;
		// A find thread that has already started is kept, and only the old results are cleared;
		// the first scan creates and starts it.
		if (discovery.findThread != null) {
			discovery.findRunning = true;
			DeviceInfo.deviceMap.clear();
		} else {
			discovery.findThread = new Thread(new FindDeviceRunnable(discovery));
			discovery.findThread.start();
		}
		this.owner.deviceManager.startListening();

		try {
			// Replies are collected only during this fixed 3000 ms window; if the thread is
			// interrupted, the copy goes ahead early with whatever has arrived.
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			System.out.println("22222222222222222");
			e.printStackTrace();
		}
		// 把Map中的device存放到ArrayList中
		Collection deviceMap = DeviceDiscovery.getDevices().values();
		// The list belongs to the manager, and the callback receives this same object, so each
		// scan replaces what the previous one delivered.
		this.owner.devices.clear();

		Iterator deviceiterator = deviceMap.iterator();
		while (deviceiterator.hasNext()) {
			// 遍历Map中的设备，并且封装成DeviceStatusRecord，存放在ArrayList中
			DeviceInfo uDevice = (DeviceInfo) deviceiterator.next();

			DeviceStatusRecord device = new DeviceStatusRecord();

			// Every record gets this fixed version and is marked ready and available, whatever the
			// reply contained.
			device.version = "tcl3.0";
			device.deviceId = uDevice.deviceId;
			device.port = uDevice.port;

			System.out.println("uDevice.strname===" + uDevice.name);
			String name;
			try {
				// If decoding throws, the raw name is kept.
				name = new String(NameDecoder.decodeName(uDevice.name));
				device.name = name;
			} catch (Exception e) {
				name = uDevice.name;
				device.name = name;
			}

			device.ready = true;
			device.available = true;
			device.online = uDevice.online;
			device.ip = uDevice.hostAddress;
			device.timezone = uDevice.timezone;
			device.model = uDevice.deviceModel;
			device.locale = uDevice.locale;
			device.firmware = uDevice.firmwareVer;
			device.serial = uDevice.serial;
			device.productId = uDevice.productId;
			device.mac = uDevice.mac;
			device.vendor = uDevice.masterVendor;
			device.dns = uDevice.dns;
			device.gateway = uDevice.gateway;
			device.subnet = uDevice.subnet;

			System.out.println("strmac=======" + uDevice.mac);
			System.out.println("device.strip=======" + device.ip);
			this.owner.devices.add(device);

		}
		// 把ArrayList<DeviceStatusRecord>传输给回调接口
		this.owner.handler.post(new ScanResultNotifier(this, this.callback));
	}
}
