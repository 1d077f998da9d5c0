/*
 * The message is left out of the key, so two crashes that differ only in their message share a
 * key.
 */
package com.cm.base.crash;

import java.util.zip.CRC32;

/**
 * Key that groups crashes with the same origin: the CRC32, in decimal, of the innermost cause's
 * class and stack frames.
 */
final class DumpKey {

    static String compute(Throwable ex) {
        Throwable root = ex;
        // Also stops when a throwable names itself as its cause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StringBuilder sb = new StringBuilder(root.getClass().getName());
        for (StackTraceElement element : root.getStackTrace()) {
            sb.append('\n').append(element.toString());
        }
        CRC32 crc32 = new CRC32();
        crc32.update(sb.toString().getBytes());
        // getValue lies in 0 to 4294967295, so the key is never negative and has at most 10
        // digits.
        return Long.toString(crc32.getValue());
    }
}
