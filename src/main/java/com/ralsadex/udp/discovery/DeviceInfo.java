/*
 * Holds the fields read for one device found on the LAN. The static deviceMap is one concurrent
 * map shared by the listener thread that fills it and the scan that reads it, so both use it
 * without locking. As a ConcurrentHashMap, it rejects null keys and values.
 */
package com.ralsadex.udp.discovery;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One TCL device found on the LAN, as UdpMessageParser reads it from the device's declaration.
 */
public final class DeviceInfo {

	/** Found devices keyed by wifi_module_mac; filled by the listener thread, read by the scan. */
	public static Map deviceMap = new ConcurrentHashMap();

	public String hostAddress;
	public String name;
	public String pass;
	public String citynum;
	public String indicVer;
	public String deviceTypeId;
	public String deviceModel;
	public String masterVendor;
	public String indicFilesPath;
	public String wifiModuleVendor;
	public String wifiModuleModel;
	public String wifiModuleMac;
	public String mac;
	public String firmwareVer;
	public String cloudUrl;
	public String port;
	public long lastAliveTime;

	// read by DeviceScanTask; the declaration carries none of them
	public String deviceId;
	public boolean online;
	public String timezone;
	public String locale;
	public String serial;
	public String productId;
	public String dns;
	public String gateway;
	public String subnet;
}
