/*
 * Single-method callback interface that receives a crash hash string.
 */
package com.cm.base.crash;

public interface ReportCallback {

    void onReport(String crashHash);
}
