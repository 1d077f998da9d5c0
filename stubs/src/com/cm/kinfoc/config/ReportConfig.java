// Stand-in for the kinfoc reporting SDK: holds the report controller the app sets at start.
package com.cm.kinfoc.config;

import com.cm.kinfoc.base.BaseReportController;

public final class ReportConfig {
    private static volatile BaseReportController controller;

    public static void setController(BaseReportController c) {
        controller = c;
    }

    public static BaseReportController getController() {
        return controller;
    }
}
