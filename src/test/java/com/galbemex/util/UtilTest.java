/*
 * Checks small utilities through round trips and edge cases: DES hex encryption and AES sealing,
 * hex encoding, little-endian byte-to-int packing, string abbreviation, and HistoryInfo's thinning
 * of PM2.5 samples with its optional server-time shift.
 */
package com.galbemex.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.galbemex.wifi.HistoryInfo;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The small utilities the protocols, cloud requests and screens use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

	/**
	 * Eight bytes, the DES key length; the short-key case below uses three.
	 */
	private static final byte[] DES_KEY = {1, 35, 69, 103, -119, -85, -51, -17};

	@Test
	public void ciphersRoundTrip() {
		String hex = DesCipher.encryptToHex("pm25=35", DES_KEY);
		// Seven bytes of text fill one 8-byte block, which gives 16 uppercase hex digits.
		assertTrue(hex, hex.matches("[0-9A-F]{16}"));
		assertEquals("pm25=35", DesCipher.decryptFromHex(hex, DES_KEY));
		// empty text passes through, a short key gives no cipher text, a wrong key leaves the text
		assertEquals("", DesCipher.encryptToHex("", DES_KEY));
		assertEquals("", DesCipher.encryptToHex("pm25", new byte[] {1, 2, 3}));
		assertEquals(hex, DesCipher.decryptFromHex(hex, new byte[8]));

		String json = "{\"uid\":\"1001\",\"sid\":\"s\"}";
		String sealed = AesCrypto.encrypt(json);
		assertNotEquals(json, sealed);
		assertEquals(json, AesCrypto.decrypt(sealed));
		// a payload that is not whole AES blocks is refused
		assertNull(AesCrypto.decrypt("AAAA"));
	}

	@Test
	public void hexAndIntPacking() {
		assertEquals("000AFF", HexCodec.bytesToHex(new byte[] {0, 10, -1}));
		assertArrayEquals(new byte[] {0, 10, -1}, HexCodec.hexToBytes("000aFF"));
		// an odd last digit has no pair and is left out
		assertArrayEquals(new byte[] {-85}, HexCodec.hexToBytes("abc"));
		// Four bytes form one int with the lowest byte first, so 1,2,3,4 give 0x04030201; a lone
		// fifth byte fills a last int with zeros above it. Likewise -128,-1,-1,-1 give 0xFFFFFF80.
		assertArrayEquals(new int[] {0x04030201, 0x05}, IntPacker.toIntArray(new byte[] {1, 2, 3, 4, 5}));
		assertArrayEquals(new int[] {0xFFFFFF80}, IntPacker.toIntArray(new byte[] {-128, -1, -1, -1}));
	}

	@Test
	public void abbreviatesNames() {
		// The width counts the "...", so 6 leaves three letters of text; 7 fits the whole word,
		// and 3 leaves no room for any text, so it is refused.
		assertEquals("abc...", StringAbbreviator.abbreviate("abcdefg", 6));
		assertEquals("abcdefg", StringAbbreviator.abbreviate("abcdefg", 7));
		assertNull(StringAbbreviator.abbreviate(null, 15));
		try {
			StringAbbreviator.abbreviate("abcdefg", 3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void historyKeepsOneSamplePerTenMinutes() throws Exception {
		JSONArray samples = new JSONArray();
		// Five samples at 0, 300, 600, 900 and 1200 s with PM2.5 of 10 to 50. Keeping one per 600
		// s leaves the samples at 0, 600 and 1200, the middle one at 30 and the last at 1200000
		// ms; without the time argument all five stay.
		for (int i = 0; i < 5; i++) {
			samples.put(new org.json.JSONObject().put("pm25", 10 * (i + 1)).put("tm", 300 * i));
		}
		HistoryInfo thinned = new HistoryInfo(samples, -1L);
		assertEquals(3, thinned.points.size());
		assertEquals(30, thinned.points.get(1).pm25);
		assertEquals(1200000L, thinned.points.get(2).time);
		assertEquals(5, new HistoryInfo(samples).points.size());
		// with the server time of the last sample, the last point lands on the phone's now
		long last = new HistoryInfo(samples, 1200L).points.get(2).time;
		assertTrue(Math.abs(System.currentTimeMillis() - last) < 5000);
		assertTrue(new HistoryInfo(null, 5L).points.isEmpty());
	}
}
