// Stand-in for the kinfoc reporting SDK: a "is reporting available?" query (type 2) sent through a controller's dispatcher.
package com.cm.kinfoc.base;

public final class ReportMessage {
    public static final int TYPE_QUERY_AVAILABLE = 2;

    public final BaseReportController controller;
    public final ReportCallback callback;
    public final int type = TYPE_QUERY_AVAILABLE;

    public ReportMessage(BaseReportController controller, ReportCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }
}
