/*
 * Template for one HTTP call: run checks connectivity, asks the subclass for method, URL and body,
 * performs the request through HttpUtil and hands the text to onResponse. Progress goes out as
 * signals: 999 when offline, 1001 before the request, 1002 after it in every case, and 1003 from
 * onError.
 */
package com.xxx.framework.task;

import android.content.Context;

import com.cm.base.log.CmLogger;
import com.xxx.framework.util.HttpUtil;
import com.xxx.framework.network.NetWorkHelper;

import java.io.IOException;

import org.json.JSONException;

public abstract class HttpTask extends ContextTask {

    public HttpTask(Context context) {
        super(context);
    }

    @Override
    public void run() {
        // The offline path sends NO_NETWORK then calls onError, so listeners see 999 followed by
        // 1003 and no 1001/1002 pair.
        if (!NetWorkHelper.getInstance().ensureConnected()) {
            sendSignal(TaskSignals.NO_NETWORK);
            onError(new Exception("当前无网络"));
        } else {
            // The name is the concrete subclass's class name, letting listeners tell tasks apart,
            // though equals only compares the 1001 code.
            sendSignal(TaskSignals.createSignal(1001, this.getClass().getName(), null));
            try {
                HttpMethod method = getMethod();
                String url = getUrl();
                // getRequestData is called even for GET, where its result is only logged.
                String data = getRequestData();
                CmLogger.debugFormatted("http", "%s url: %s", method, url);
                CmLogger.debugFormatted("http", "request data: %s", data);
                // HttpUtil returns null for a non-200 status, so onResponse can receive null
                // instead of an exception.
                String ret = "";
                if (HttpMethod.POST.equals(method)) {
                    ret = HttpUtil.post(url, data);
                } else {
                    ret = HttpUtil.get(url);
                }
                CmLogger.debugFormatted("http", "response content: %s", url + ", : "+ret);
                onResponse(ret);
            } catch (Exception e) {
                onError(e);
            } finally {
                // Runs after onError as well, so every 1001 is followed by 1002.
                reportEnd();
            }
        }
    }

    private void reportEnd() {
        sendSignal(TaskSignals.createSignal(1002, this.getClass().getName(), null));
    }

    protected abstract String getUrl() throws JSONException;

    protected abstract String getRequestData() throws JSONException;

    protected abstract HttpMethod getMethod();

    protected abstract void onResponse(String content) throws IOException, JSONException ;

    /**
     * Subclasses that override this must call super to keep the 1003 signal that BaseActivity
     * shows as a toast.
     */
    protected void onError(Exception e) {
        CmLogger.errorFormatted("http", "http failed task name: %s msg: %s", this.getClass().getName(), e.getMessage());
        CmLogger.errorWithThrowable("http", "http failed exception:" + e.getMessage(), e);
        sendSignal(TaskSignals.errorSignal(e));
    }
}
