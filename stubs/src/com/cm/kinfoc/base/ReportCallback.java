// Stand-in for the kinfoc reporting SDK: answer to "may reports be sent now?".
package com.cm.kinfoc.base;

public interface ReportCallback {
    void onResult(boolean available);
}
