/*
 * Holds one send run's started flag and sending task, and offers block encryption in which ECB
 * encrypts each 16-byte block on its own.
 */
package com.alraren;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * State of one EasyConnect run: whether it was started and the task that sends the payload.
 */
final class CipherSession {
	boolean started;
	SendTask task;

	/**
	 * AES (ECB, no padding) of data already padded to 16 bytes, with a 16-byte key.
	 */
	static byte[] encrypt(byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Checked failures, such as a data length that is not a multiple of 16, come back as
			// this unchecked exception.
			throw new SessionException(null, "encrypt failed: " + e.getMessage());
		}
	}
}
