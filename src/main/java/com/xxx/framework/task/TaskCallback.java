/*
 * Success and failure callbacks, each given a result string.
 */
package com.xxx.framework.task;

public interface TaskCallback {
    void onSuccess(String result);

    void onFailure(String result);
}
