/*
 * Packs bytes little-endian into ints, four per int.
 */
package com.galbemex.util;

public final class IntPacker {

	public static int[] toIntArray(byte[] data) {
		// A partial last group is zero-filled, so 5 bytes give 2 ints.
		final int[] ints = new int[(data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1)];
		for (int i = 0, l = data.length; i < l; i++) {
			ints[i >>> 2] |= ((data[i]) & 0xFF) << ((i & 3) << 3);
		}
		return ints;
	}
}
