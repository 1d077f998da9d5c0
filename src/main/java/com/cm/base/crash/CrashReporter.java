/*
 * Wraps one configuration in a final field; only this package can create one, through the
 * constructor.
 */
package com.cm.base.crash;

/**
 * Gives the crash path access to the app's crash configuration.
 */
public final class CrashReporter {
    public final CrashReportConfig config;

    CrashReporter(CrashReportConfig config) {
        this.config = config;
    }
}
