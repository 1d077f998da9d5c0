/*
 * Stateless helper that computes the frame sum.
 */
package com.util.checksum;

/**
 * 16-bit checksum of the device frames: the sum of the unsigned bytes of header and data.
 */
public final class Checksum {

	public static short checksum(byte[] buffer, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += buffer[i] & 0xff;
		}
		// Only the first length bytes are summed, and the cast keeps the low 16 bits; for example,
		// 300 bytes of 0xFF sum to 76500, which becomes 10964.
		return (short) sum;
	}
}
