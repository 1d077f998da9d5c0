/*
 * One process-wide Observable, built with the class; publish hands each found device to every
 * registered observer on the calling thread.
 */
package com.galbemex.device.core;

import java.util.Observable;

/**
 * Publishes each device a LAN scan finds (a WifiDeviceInfo) to the observers of the scan.
 */
public final class ScanObservable extends Observable {
	private static final ScanObservable instance = new ScanObservable();

	public static ScanObservable getInstance() {
		return instance;
	}

	void publish(Object found) {
		// notifyObservers does nothing unless the changed flag is set, and it clears the flag
		// again afterwards.
		setChanged();
		notifyObservers(found);
	}
}
