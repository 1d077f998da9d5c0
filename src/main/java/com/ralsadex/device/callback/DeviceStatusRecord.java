/*
 * A record of one device's identity, network settings and state in public fields, with no behavior
 * of its own.
 */
package com.ralsadex.device.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * A device as the scan hands it to DevicesCallback, or a status upload (attributes, statusFlag
 * "0" = status_list, "1" = event_list).
 */
public final class DeviceStatusRecord {
	public String version;
	public String deviceId;
	public String port;
	public String name;
	public boolean ready;
	public boolean available;
	public boolean online;
	public String ip;
	public String timezone;
	public String model;
	public String locale;
	public String firmware;
	public String serial;
	public String productId;
	public String mac;
	public String vendor;
	public String dns;
	public String gateway;
	public String subnet;
	public String wifiModuleMac;
	/**
	 * A raw map that starts empty rather than null, so callers can put into it without a check.
	 */
	public Map attributes = new HashMap();
	public String statusFlag;
}
