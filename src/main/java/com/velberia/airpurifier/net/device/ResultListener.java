/*
 * Callback pair for AddDeviceRequest and its subclasses, chosen by whether ret is 0.
 */
package com.velberia.airpurifier.net.device;

public interface ResultListener {
	public void onSuccess();

	public void onFailure();
}
