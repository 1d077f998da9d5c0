/*
 * Callback that receives the list of devices a scan found.
 */
package com.ralsadex.device.callback;

import java.util.ArrayList;

public interface DevicesCallback {
	/**
	 * devices扫描结果反馈.
	 * 
	 * @param devices
	 */
	public void onDevicesFound(ArrayList devices);
}
