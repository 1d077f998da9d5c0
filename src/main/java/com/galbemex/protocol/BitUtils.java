/*
 * Splits a byte into bit values: 0x05 gives 0,0,0,0,0,1,0,1, and negative bytes work because only
 * the low eight bits are read.
 */
package com.galbemex.protocol;

/**
 * Splits a flag byte into its 8 bits, most significant first: index 0 is bit 7, index 7 is bit 0.
 */
public final class BitUtils {

	public static byte[] toBits(byte b) {
		byte[] bits = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bits[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return bits;
	}
}
