/*
 * Turns decoded UDP JSON text into message ids and DeviceInfo records. parseDevice copies the
 * optional fields and registers a device in the shared DeviceInfo.deviceMap the first time its
 * Wi-Fi module MAC appears. It notifies DeviceInfoCollector.appContext only on that first
 * registration.
 */
package com.ralsadex.udp.parse;

import android.util.Log;

import com.ralsadex.device.DeviceInfoCollector;
import com.ralsadex.udp.discovery.DeviceInfo;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UdpMessageParser {

	/**
	 * Returns null, after printing the error, when the text is not a JSON object or has no string
	 * msgid.
	 */
	public static String getMsgId(String value) {
		JSONObject json;
		String msgId = null;
		try {
			json = new JSONObject(value);
			msgId = json.getString("msgid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgId;
	}

	public static DeviceInfo parseDevice(String value, InetAddress address) {
		DeviceInfo device = new DeviceInfo();
		try {
			final JSONTokener tokener = new JSONTokener(value);
			// A top-level value that is not an object fails this cast and throws to the caller,
			// because the catch below handles only JSONException.
			final JSONObject devObj = (JSONObject) tokener.nextValue();
			if (address != null) {
				device.hostAddress = address.getHostAddress();
			}
			// Each field is read in its own try, so a missing key leaves only that field unset and
			// the remaining fields are still read.
			try {
				//设备名称
				device.name = devObj.getString("name");
			} catch (Exception e) {
			}

			try {
				device.pass = devObj.getString("pass");
			} catch (Exception e) {
			}
			try {
				device.citynum = devObj.getString("citynum");
			} catch (Exception e) {
			}
			try {
				device.indicVer = devObj.getString("indic_ver");
			} catch (Exception e) {
			}
			try {
				//设备类型ID
				device.deviceTypeId = devObj.getString("device_type_id");
			} catch (Exception e) {
			}
			try {
				device.deviceModel = devObj.getString("device_model");
			} catch (Exception e) {
			}
			try {
				device.masterVendor = devObj.getString("master_vendor");
			} catch (Exception e) {
			}
			try {
				device.indicFilesPath = devObj.getString("indic_files_path");
			} catch (Exception e) {
			}
			try {
				device.wifiModuleVendor = devObj.getString("wifi_module_vendor");
			} catch (Exception e) {
			}
			try {
				device.wifiModuleModel = devObj.getString("wifi_module_model");
			} catch (Exception e) {
			}
			try {
				device.wifiModuleMac = devObj.getString("wifi_module_mac");
				device.mac = device.wifiModuleMac;
			} catch (Exception e) {
			}
			try {
				device.firmwareVer = devObj.getString("wifi_module_firm_ver");
			} catch (Exception e) {
			}
			try {
				device.cloudUrl = devObj.getString("cloudserv_url");
			} catch (Exception e) {
			}

			// The port is always the probe target port; it is not read from the message.
			device.port = "30025";
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		// A message without wifi_module_mac returns null and is not stored.
		if (device.wifiModuleMac != null) {
			// The map is keyed by MAC and the first sighting wins: a repeated MAC leaves the
			// stored entry unchanged and skips onDone, yet this new object is still returned.
			if (!DeviceInfo.deviceMap.containsKey(device.wifiModuleMac)) {
				Log.i("UDPDevice", device.wifiModuleMac);
				DeviceInfo.deviceMap.put(device.wifiModuleMac, device);
				
				if (DeviceInfoCollector.appContext != null ) {
					DeviceInfoCollector.appContext.onDone();
				}
				
			}
		} else {
			return null;
		}
		return device;
	}

}
