/*
 * Encrypts strings with AES in CBC mode without padding, using a key cut from a fixed string and a
 * fixed IV. encrypt zero-pads the text to a multiple of 16 bytes, encrypts and Base64-encodes it;
 * decrypt undoes the Base64, decrypts and trims, which strips that padding. Both catch their
 * exceptions: encryptBytes then returns null and decryptBytes returns null. toHex is a separate
 * uppercase hex formatter.
 */
package com.xxx.framework.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具
 * 加密方式：CBC ｜ NoPadding（明文以'\0'补齐到16字节的整数倍）
 */
public final class AesCrypto {

    /**
     * AES加密
     */
    public static String encrypt(String content) {
        return Base64.encodeToString(encryptBytes(content), Base64.DEFAULT);
    }

    /**
     * AES解密
     */
    public static String decrypt(String key) {
        // The argument is Base64 ciphertext despite its name; if its decoded length is not a
        // multiple of 16, doFinal throws and null is returned.
        return decryptBytes(Base64.decode(key.getBytes(), Base64.DEFAULT));
    }

    private static byte[] encryptBytes(String content) {
        StringBuffer keyBufer = new StringBuffer(content);
        //明文长度补齐为16的整数倍
        int left = content.getBytes().length % 16;
        if (left != 0) {
            for (int i = 0; i < 16 - left; i++) {
                keyBufer.append('\0');
            }
        }

        // Only the first 16 bytes of the key string are used, giving a 128-bit AES key.
        byte[] raw = firstBlock("YOUR_AES_KEY_PLACEHOLDER_32CHARS".getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = null;
        byte[] encrypted = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            //注意：CBC模式下创建Cipher时，需要传入一个IvParameterSpec对象
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec("0123456789ABCDEF".getBytes()));
            // NoPadding means doFinal needs a whole number of 16-byte blocks, which the padding
            // loop above ensures.
            encrypted = cipher.doFinal(keyBufer.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * AES解密
     */
    private static String decryptBytes(byte[] data) {
        byte[] raw = null;
        try {
            raw = firstBlock("YOUR_AES_KEY_PLACEHOLDER_32CHARS".getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec("0123456789ABCDEF".getBytes()));
            byte[] decrypted = cipher.doFinal(data);
            String result = new String(decrypted);
            // trim removes the trailing '\0' padding, but also any leading or trailing whitespace
            // that was in the original text.
            return result.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将byte[]转为十六进制字符串
     * @param bytes byte[]
     * @return 转换后的字符串
     */
    public static String toHex(byte[] bytes) {
        String result = "";
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0 to 255, e.g. byte -1 becomes "ff", later
            // "FF"; single digits get a leading zero.
            hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex;
        }
        return result.toUpperCase();
    }

    /**
     * Needs at least 16 input bytes; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] firstBlock(byte[] bytes) {
        byte raw[] = new byte[16];
        for (int i = 0; i < 16; i++) {
            raw[i] = bytes[i];
        }
        return raw;
    }
}
