/*
 * Takes a report URL through an intent and requests it on a background thread, logging whether the
 * server answered 200. Callers go through startReport, which builds the intent for this service.
 * pingServer does the HTTP request and is used from outside this class.
 */
package com.cm.base.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.base.app.BaseApp;
import com.cm.base.log.CmLogger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CrashReportService extends IntentService {


    public CrashReportService() {
        super("CrashReportService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action, or with an empty extra_url, are ignored.
        if (intent != null && "com.cm.base.crash".equals(intent.getAction())) {
            String url = intent.getStringExtra("extra_url");
            if (!TextUtils.isEmpty(url)) {
                // The request runs on a new thread, so it can continue after onHandleIntent
                // returns and the service stops itself.
                new Thread(new PingTask(this, url)).start();
            }
        }
    }

    /**
     * Returns true only for HTTP 200; any other status or exception gives false. The connection is
     * always disconnected and the result is logged.
     */
    static boolean pingServer(String surl) {
        boolean success = false;

        HttpURLConnection conn = null;
        try {
            URL postUrl = new URL(surl);
            conn = (HttpURLConnection) postUrl.openConnection();
            if (conn != null) {
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                // getResponseCode sends the request; connect and read each time out after 30
                // seconds.
                int statusCode = conn.getResponseCode();
                switch (statusCode) {
                    case 200:
                        success = true;
                        break;
                    default:
                        success = false;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        CmLogger.error(CrashReportService.class.getCanonicalName(), "reportCrash:"
                + success);
        return success;
    }


    /**
     * Requires BaseApp.getContext to return a non-null context, since it builds and starts the
     * intent from it.
     */
    public static void startReport(String url) {
        Context ctx = BaseApp.getContext();
        Intent intent = new Intent();
        intent.setClass(ctx, CrashReportService.class);
        intent.setAction("com.cm.base.crash");
        intent.putExtra("extra_url", url);
        ctx.startService(intent);
    }
}
