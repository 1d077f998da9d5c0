/*
 * Sorts a file list so that the oldest files come first.
 */
package com.cm.base.crash;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest first by modification time.
 */
final class FileTimeComparator implements Comparator<File> {
    final CrashHandler handler;

    FileTimeComparator(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(File a, File b) {
        // Long.compare avoids the overflow of subtracting times; a missing file reports 0 and so
        // sorts first.
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
