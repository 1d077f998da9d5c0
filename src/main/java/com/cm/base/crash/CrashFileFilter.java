/*
 * Picks crash files from a directory listing by name alone; the directory argument is ignored.
 */
package com.cm.base.crash;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that start with the given prefix.
 */
final class CrashFileFilter implements FilenameFilter {
    final CrashHandler handler;
    private final String prefix;

    CrashFileFilter(CrashHandler handler, String prefix) {
        this.handler = handler;
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // startsWith is case-sensitive.
        return name.startsWith(prefix);
    }
}
