/*
 * Action callback for accepting an upgrade. It reports the choice, then shows a non-cancelable
 * progress dialog whose bar and percent label are stored on the ApkUpdateDialog for UpdateHandler
 * to update. It then starts the download thread unless one is already running, and records a start
 * timestamp.
 */
package com.velberia.airpurifier.citylist;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.adddevice.ActionCallback;

import java.io.File;

public final class DownloadStartListener
    implements ActionCallback
{
    final ApkUpdateDialog downloader;
    final int position;

    public DownloadStartListener(ApkUpdateDialog apkUpgradeTask, int i)
    {
        downloader = apkUpgradeTask;
        position = i;
    }

    @Override
    public final void onAction()
    {
        StatsReporter.reportUpgrade(position, 1);
        // Must be false before the thread starts, or DownloadRunnable leaves its copy loop after
        // the first chunk.
        downloader.isDownloading = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(downloader.context);
        builder.setCancelable(false);
        View view = LayoutInflater.from(downloader.context).inflate(R.layout.download_progress, null);
        // These views are stored on the dialog object; UpdateHandler reads them when each progress
        // message arrives.
        downloader.progressBar = (ProgressBar)view.findViewById(R.id.progress);
        downloader.progressText = (TextView)view.findViewById(R.id.tvPercent);
        builder.setView(view);
        File file = new File((new StringBuilder()).append(downloader.storageDir).append("/").append(String.format(downloader.apkFileName)).toString());
        downloader.dialog = builder.create();
        downloader.dialog.show();
        // isCanceled is true only while a DownloadRunnable is running, so this check prevents a
        // second concurrent download.
        if (!downloader.isCanceled)
        {
            downloader.downloadThread = new Thread(downloader.updateRunnable);
            downloader.downloadThread.start();
        }
        // The field named downloadedBytes holds the start time in milliseconds; UpdateHandler
        // subtracts it from the end time to report how long the download took.
        downloader.downloadedBytes = System.currentTimeMillis();
    }
}
