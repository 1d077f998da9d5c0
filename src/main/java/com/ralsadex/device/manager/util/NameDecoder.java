/*
 * Checks that a name is hex text before decoding it.
 */
package com.ralsadex.device.manager.util;

import com.galbemex.util.HexCodec;

/**
 * Device names travel as the hex text of their bytes; a name that is not hex text throws, and
 * the caller keeps it as it came.
 */
public final class NameDecoder {

	public static byte[] decodeName(String name) {
		// Needs one or more digit pairs: "4142" passes, while "abc" and the empty name throw.
		if (!name.matches("([0-9A-Fa-f]{2})+")) {
			throw new IllegalArgumentException("not a hex name: " + name);
		}
		return HexCodec.hexToBytes(name);
	}
}
