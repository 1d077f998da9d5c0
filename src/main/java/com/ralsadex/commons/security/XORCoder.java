/*
 * XORs each byte of the data's UTF-8 form with every key byte in turn, then builds a String from
 * the result. decode runs the same loop on its input.
 */
package com.ralsadex.commons.security;

import java.nio.charset.Charset;

public class XORCoder {
	private static final Charset charset = Charset.forName("UTF-8");
	public static String encode(String data, String key){
        final byte[] byteKey = keyBytes(key);
        final byte[] byteData = data.getBytes(charset);
        for (int i = 0, data_len = byteData.length; i < data_len; i++) {
            // Applying every key byte to each data byte works the same as a single XOR with the
            // XOR of all key bytes; key bytes 0x01 and 0x03, for example, act like 0x02. An empty
            // key leaves the bytes unchanged.
            for (int j = 0, key_len = byteKey.length; j < key_len; j++) {
                byteData[i] = (byte) ((byteKey[j]) ^ byteData[i]);
            }
        }
        // Decodes with the platform default charset, not the UTF-8 charset used to get the bytes.
        return new String(byteData);
	}

	public static String decode(String dataApp, String key){
	    final byte[] abyRetEncrpt = keyBytes(key);
	    byte[] abyM2_1 = dataApp.getBytes(charset);

	    for (int i = 0; i < abyM2_1.length; i++) {
	        for (int j = 0; j < abyRetEncrpt.length; j++) {
	            abyM2_1[i] = (byte)(abyRetEncrpt[j]^abyM2_1[i]);

	        }
	    }
	    return new String(abyM2_1);
	}
	
	private static final byte[] keyBytes(String key)
	{
	    return key.getBytes(charset);
	}
	
	public static void main(String args[]){
		String se = encode("","");
		String de = decode(se,"");
		System.out.println(se);
		System.out.println(de);
	}
}
