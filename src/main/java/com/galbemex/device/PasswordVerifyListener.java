/*
 * Told by the LAN session whether the device accepted the password.
 */
package com.galbemex.device;

/**
 * Result of checking a password with the device over the LAN.
 */
public interface PasswordVerifyListener {
	void onSuccess();

	void onFailure();
}
