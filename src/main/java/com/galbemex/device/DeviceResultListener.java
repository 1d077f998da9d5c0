/*
 * Two no-argument callbacks report only success or failure, with no detail.
 */
package com.galbemex.device;

/**
 * Result of a request the device answers with success or failure (setting its password).
 */
public interface DeviceResultListener {
	void onSuccess();

	void onFailure();
}
