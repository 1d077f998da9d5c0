/*
 * Holds the state of an APK update as a single shared object: the file name and URL, progress
 * counters, flags and UI references. The private constructor wires an UpdateHandler and a
 * DownloadRunnable to this instance. getInstance returns that one object to every caller.
 */
package com.velberia.airpurifier.citylist;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ApkUpdateDialog {
    public String apkFileName;
    public String apkUrl;
    public Context context;
    /**
     * Declared volatile, so a write on one thread is seen on another without locking; the other
     * flags are plain fields.
     */
    volatile boolean isCanceled;
    boolean isDownloading;
    boolean isUpdating;
    Handler handler;
    Dialog dialog;
    ProgressBar progressBar;
    TextView progressText;
    int progress;

    long downloadedBytes;
    long totalBytes;
    Thread downloadThread;
    Runnable updateRunnable;
    private String message;
    String storageDir;
    private static ApkUpdateDialog instance;

    private ApkUpdateDialog(Context context1) {
        message = "";
        apkFileName = "a.apk";
        // Resolved once, when the instance is first built; later getInstance calls do not refresh
        // it.
        storageDir = Environment.getExternalStorageDirectory().getPath();
        isDownloading = false;
        handler = new UpdateHandler(this);
        isUpdating = false;
        isCanceled = false;
        updateRunnable = new DownloadRunnable(this);
        context = context1;
    }

    public static synchronized ApkUpdateDialog getInstance(Context context1) {
        if (instance == null) {
            instance = new ApkUpdateDialog(context1);
        }
        // Runs on every call, not only the first, so the stored context is always the most recent
        // caller's.
        instance.context = context1;
        return instance;
    }
}
