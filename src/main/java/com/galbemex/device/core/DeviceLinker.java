/*
 * Holds the LAN session of one GalbemexDevice, created together with it. connect() fills
 * communicate on first use, and session messages 4 to 7 report to the two listeners, which must be
 * set before the reply arrives to be told.
 */
package com.galbemex.device.core;

import com.galbemex.device.DeviceCommunicate;
import com.galbemex.device.DeviceResultListener;
import com.galbemex.device.PasswordVerifyListener;

/**
 * The LAN link of one device: its DeviceCommunicate (set once the device connects) and the
 * listeners of the password check (cmd 22) and of setting the password (cmd 24).
 */
public final class DeviceLinker {
	public final GalbemexDevice device;
	public DeviceCommunicate communicate;
	public PasswordVerifyListener verifyListener;
	public DeviceResultListener resultListener;

	DeviceLinker(GalbemexDevice device) {
		this.device = device;
	}
}
