package com.ralsadex.device.manager;

import com.ralsadex.device.callback.DevicesCallback;

final class ScanResultNotifier implements Runnable {
	private final DevicesCallback callback;
	final DeviceScanTask owner;

	ScanResultNotifier(DeviceScanTask arg1, DevicesCallback arg2) {
		super();
		this.owner = arg1;
		this.callback = arg2;
	}

	public final void run() {
		this.callback.onDevicesFound(this.owner.owner.devices);
		// Discovery is marked idle only after the callback has received the list.
		this.owner.owner.deviceManager.findRunning = false;
	}
}
