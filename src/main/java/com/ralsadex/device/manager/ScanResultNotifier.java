/*
 * Runs on the manager's handler, passes the manager's device list to the scan callback, then marks
 * discovery as no longer finding.
 */
package com.ralsadex.device.manager;

import com.ralsadex.device.callback.DevicesCallback;

final class ScanResultNotifier implements Runnable {
	private final DevicesCallback callback;
	final DeviceScanTask owner;

	ScanResultNotifier(DeviceScanTask scanTask, DevicesCallback callback) {
		super();
		this.owner = scanTask;
		this.callback = callback;
	}

	public final void run() {
		this.callback.onDevicesFound(this.owner.owner.devices);
		this.owner.owner.deviceManager.findRunning = false;
	}
}
