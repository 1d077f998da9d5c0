/*
 * Receives a configuration outcome: "1" with the device MAC, or "-1" with null.
 */
package com.ralsadex.device.manager;

public interface ConfigCallback {
	void onResult(String strResult, String deviceId);
}
