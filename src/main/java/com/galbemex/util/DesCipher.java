/*
 * Encrypts and decrypts bytes with DES in CBC mode under a caller-given key and a fixed IV, and
 * wraps this as upper-case hex strings. Both directions build the key the same way and use the
 * same IV, so decryptFromHex reads back encryptToHex output under the same key. Failures are
 * swallowed: the byte methods return null and the string methods fall back to their input.
 */
package com.galbemex.util;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class DesCipher {

	/**
	 * Eight bytes, the DES block size, shared by both directions.
	 */
	private static final byte[] iv = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90,
			(byte) 0xAB, (byte) 0xCD, (byte) 0xEF };
	private static String transformation = "DES/CBC/PKCS5Padding";

	static {
		// the ciphers below ask for the "BC" provider, which a plain JVM does not carry
		Security.addProvider(new BouncyCastleProvider());
	}

	public static byte[] encrypt(byte[] clearText, byte[] secrectKey) {
		IvParameterSpec ivp = new IvParameterSpec(iv);
		SecretKey key;
		byte[] encrypted = null;
		try {
			// DESKeySpec reads the first 8 key bytes and throws for a shorter key. That failure,
			// like any other here, yields a null result.
			DESKeySpec desKeySpec = new DESKeySpec(secrectKey);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			key = factory.generateSecret(desKeySpec);

			Cipher c = Cipher.getInstance(transformation, "BC");
			c.init(Cipher.ENCRYPT_MODE, key, ivp);
			encrypted = c.doFinal(clearText);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return encrypted;
	}

	private static byte[] decrypt(byte[] encrypted, byte[] secrectKey) {
		IvParameterSpec ivp = new IvParameterSpec(iv);
		SecretKey key;

		byte[] clear = null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(secrectKey);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			key = factory.generateSecret(desKeySpec);
			Cipher c = Cipher.getInstance(transformation, "BC");
			c.init(Cipher.DECRYPT_MODE, key, ivp);
			clear = c.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clear;
	}


	public static String encryptToHex(String str, byte[] secrectKey) {
		if (null == str || str.length() == 0) {
			return str;
		}
		try {
			// Uses the platform default charset. PKCS5 padding turns a 5-byte input into 8 bytes,
			// which is 16 hex digits.
			byte[] keys = encrypt(str.getBytes(), secrectKey);
			if (null == keys) {
				return "";
			}
			String hexString = "0123456789ABCDEF";
			StringBuffer buf = new StringBuffer(keys.length * 2);
			for (int i = 0; i < keys.length; i++) {
				// The & 0x0f removes sign extension: byte 0xA3 shifts to -6, which masks to 10,
				// giving 'A' and then '3'.
				buf.append(hexString.charAt((keys[i] >> 4) & 0x0f)).append(
						hexString.charAt(keys[i] & 0x0f));
			}
			return buf.toString();
		} catch (Exception e) {
			return str;
		}
	}
	
	public static String decryptFromHex(String str, byte[] secrectKey) {
		if (null == str || str.length() == 0) {
			return str;
		}
		try {
			// An odd trailing digit is dropped. A bad digit, or a null from decrypt reaching new
			// String, throws, and str is returned unchanged.
			int len = str.length() / 2;
			byte[] keys = new byte[len];
			for (int i = 0; i < len; i++) {
				keys[i] = Integer.valueOf(str.substring(i * 2, i * 2 + 2), 16)
						.byteValue();
			}
			byte[] ret = decrypt(keys, secrectKey);
			return new String(ret);
		} catch (Exception e) {
			return str;
		}
	}
}
