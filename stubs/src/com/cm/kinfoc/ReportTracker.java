// Stand-in for the kinfoc reporting SDK: queues "table + key=value data" reports and POSTs them to the stats server.
package com.cm.kinfoc;

import com.cm.kinfoc.base.BaseReportController;
import com.cm.kinfoc.base.InfocEnvironmentBase;
import com.cm.kinfoc.config.EnvironmentConfig;
import com.cm.kinfoc.config.ReportConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * report() collects what arrives within BATCH_DELAY_SECONDS into one request; reportImmediately()
 * sends at once (with anything still queued). Nothing is sent while the environment forbids
 * reporting or the controller answers "not available"; such reports are dropped. The server is the
 * host the app's controller asks (www.baidu.com), path /report, unless the system property
 * kinfoc.report.url names another; one line per report, each "table=NAME&" + data.
 */
public final class ReportTracker {
    static final int BATCH_DELAY_SECONDS = 3;

    private static final ReportTracker INSTANCE = new ReportTracker();

    private final List<String> pending = new ArrayList<String>();
    private boolean flushScheduled;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "kinfoc-report");
        t.setDaemon(true);
        return t;
    });

    public static ReportTracker getInstance() {
        return INSTANCE;
    }

    public void report(String table, String data) {
        synchronized (pending) {
            pending.add("table=" + table + "&" + data);
            if (!flushScheduled) {
                flushScheduled = true;
                worker.schedule(this::flush, BATCH_DELAY_SECONDS, TimeUnit.SECONDS);
            }
        }
    }

    public void reportImmediately(String table, String data) {
        synchronized (pending) {
            pending.add("table=" + table + "&" + data);
        }
        worker.execute(this::flush);
    }

    private void flush() {
        final List<String> batch;
        synchronized (pending) {
            batch = new ArrayList<String>(pending);
            pending.clear();
            flushScheduled = false;
        }
        if (batch.isEmpty()) {
            return;
        }
        final InfocEnvironmentBase env = EnvironmentConfig.getEnvironment();
        if (env != null && !env.isReportAllowed()) {
            return;
        }
        BaseReportController controller = ReportConfig.getController();
        if (controller == null) {
            send(batch, env);
        } else {
            controller.queryReportAvailable(available -> {
                if (available) {
                    send(batch, env);
                }
            });
        }
    }

    private static void send(List<String> batch, InfocEnvironmentBase env) {
        StringBuilder body = new StringBuilder();
        for (String line : batch) {
            body.append(line).append('\n');
        }
        HttpURLConnection conn = null;
        try {
            String url = System.getProperty("kinfoc.report.url", "http://www.baidu.com/report");
            if (env != null) {
                url += "?product=" + URLEncoder.encode(env.getProductId(), "UTF-8")
                        + "&ver=" + env.getVersionCode()
                        + "&cmid=" + URLEncoder.encode(env.getCmid(), "UTF-8");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
        } catch (IOException e) {
            // Unsent reports are dropped, as with a refused controller answer.
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
