/*
 * Runtime exception whose attachInfo text CrashHandler writes into the saved crash log.
 */
package com.cm.base.crash;

public final class AttachedException extends RuntimeException {
    /**
     * Package-private, so only code in this package can set it; CrashHandler reads it when the
     * crash is neither a detected ANR nor a logcat-worthy case.
     */
    String attachInfo;
}
