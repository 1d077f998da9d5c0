package com.galbemex.device.core;

import com.galbemex.device.Device;

/**
 * Result of connecting to a device.
 */
public interface DeviceStateListener {
	void onConnected(Device device);

	void onConnectFailed(Device device);
}
