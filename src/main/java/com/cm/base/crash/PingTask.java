/*
 * Wraps one URL so the service's static ping can run off the caller's thread; each task sends it
 * once.
 */
package com.cm.base.crash;

/**
 * Sends one crash report request on its own thread.
 */
final class PingTask implements Runnable {
    final CrashReportService service;
    private final String url;

    PingTask(CrashReportService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        CrashReportService.pingServer(url);
    }
}
