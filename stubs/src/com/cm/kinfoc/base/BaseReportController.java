// Stand-in for the kinfoc reporting SDK: the app's controller decides whether reports may be sent.
package com.cm.kinfoc.base;

public abstract class BaseReportController {
    protected Dispatcher dispatcher;

    /** Answers through cb, on the dispatcher's thread. */
    public abstract void queryReportAvailable(ReportCallback cb);
}
