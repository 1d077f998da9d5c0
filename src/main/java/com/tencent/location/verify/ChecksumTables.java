/*
 * Builds the 256-entry table once at class load and provides the character mapping and the input
 * checks that run before any checksum is computed over data or a signature.
 */
package com.tencent.location.verify;

/**
 * Tables and input checks for LicenseVerifier: a 32-letter signature alphabet, the CRC-16 table
 * (reflected polynomial 0xA001) its checksums run over, and the char mapping they use.
 */
final class ChecksumTables {

	static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	/**
	 * Filled only by the static block below; it is indexed by a byte value from 0 to 255.
	 */
	static final int[] TABLE = new int[256];

	/** Length of a signature: 27 checked chars and two chars of their checksum. */
	private static final int SIGNATURE_LENGTH = 29;

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int bit = 0; bit < 8; bit++) {
				// Each of the eight steps shifts right and XORs in the polynomial when the bit
				// shifted out was 1, so every entry fits 16 bits; for example, i = 1 ends as
				// 0xC0C1.
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
			TABLE[i] = crc;
		}
	}

	static int mapChar(char c) {
		// The UTF-16 code unit is returned unchanged.
		return c;
	}

	/** Licensed data is non-empty printable ASCII without spaces. */
	static boolean isValidData(String data) {
		if (data == null || data.length() == 0) {
			return false;
		}
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			// Space, control characters and anything above '~' (DEL and all non-ASCII) fail, so
			// only 0x21 to 0x7E pass.
			if (c <= ' ' || c > '~') {
				return false;
			}
		}
		return true;
	}

	/** A signature is exactly SIGNATURE_LENGTH letters of ALPHABET. */
	static boolean isValidSignature(String sig) {
		if (sig == null || sig.length() != SIGNATURE_LENGTH) {
			return false;
		}
		for (int i = 0; i < sig.length(); i++) {
			if (ALPHABET.indexOf(sig.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}
}
