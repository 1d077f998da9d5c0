/*
 * A single callback for changes to the set of known devices.
 */
package com.galbemex.device.core;

/**
 * Told when devices were added to or removed from the list.
 */
public interface DeviceListListener {
	void onChanged();
}
