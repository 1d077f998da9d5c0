/*
 * Asks the config for its preferences on every call rather than keeping a copy.
 */
package com.cm.base.crash;

/**
 * The crash bookkeeping kept in the crash preferences.
 */
final class CrashStore {
    private final CrashReportConfig config;

    CrashStore(CrashReportConfig config) {
        this.config = config;
    }

    /**
     * Writes the crash preferences to disk and waits, so values stored with apply() just before
     * survive the process ending.
     */
    final void flush() {
        // commit is synchronous, so the caller waits for the disk write.
        config.getCrashPrefs().edit().commit();
    }
}
