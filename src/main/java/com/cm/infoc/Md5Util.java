/*
 * Computes lower-case hexadecimal MD5 digests of a file or a stream. Data passes through
 * MessageDigest in 1024-byte blocks, and the 16-byte result becomes 32 characters. Errors are not
 * reported: a non-file, a null stream or any exception while reading yields null.
 */
package com.cm.infoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Util {
    /**
     * Returns null unless file is an existing regular file.
     */
    public static String fileMd5(File file) {
        String result = null;
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            try {
                MessageDigest instance = MessageDigest.getInstance("MD5");
                FileInputStream fileInputStream = new FileInputStream(file);
                while (true) {
                    int read = fileInputStream.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    instance.update(buffer, 0, read);
                }
                fileInputStream.close();
                result = toHex(instance.digest());
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads the stream to its end and closes it on success.
     */
    public static String streamMd5(InputStream inputStream) {
        String result = null;
        if (inputStream != null) {
            byte[] buffer = new byte[1024];
            try {
                MessageDigest instance = MessageDigest.getInstance("MD5");
                while (true) {
                    int read = inputStream.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    instance.update(buffer, 0, read);
                }
                inputStream.close();
                result = toHex(instance.digest());
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Writes two characters per byte, high nibble first; e.g. byte 0x3F becomes "3f".
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int length = bytes.length;
        StringBuilder stringBuilder = new StringBuilder((length * 2));
        for (int i = 0; i < length; i++) {
            // The mask plus unsigned shift keeps a negative byte's sign out, so the index stays
            // within 0..15.
            stringBuilder.append("0123456789abcdef".charAt((bytes[i] & 240) >>> 4));
            stringBuilder.append("0123456789abcdef".charAt(bytes[i] & 15));
        }
        return stringBuilder.toString();
    }
}
