/*
 * Runs on the thread that created it and turns DownloadRunnable's result codes into UI actions for
 * the ApkUpdateDialog. Code 1 refreshes the progress bar and percent text. Codes -1 and 2 close
 * the dialog and report the elapsed time with result 1 or 0. Code 2 also launches the package
 * installer for the downloaded file and exits the app. Code 3 posts a notification that opens the
 * installer when tapped. Every action that uses the APK rebuilds the same storageDir + "/" + file
 * name path that the downloader wrote to.
 */
package com.velberia.airpurifier.citylist;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.galbemex.app.AppHolder;
import com.galbemex.universal.R;
import com.xxx.framework.widget.ToastHelper;

import java.io.File;

final class UpdateHandler extends Handler
{
    final ApkUpdateDialog task;

    UpdateHandler(ApkUpdateDialog task)
    {
        this.task = task;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // Failure path: the dialog may never have been created, hence the null check.
            case -1:
                if (task.dialog != null) {
                    task.dialog.dismiss();
                }
                // The field named totalBytes receives the end time; end minus start, cast to int,
                // is the elapsed milliseconds, for example 1500 - 1000 = 500.
                task.totalBytes = System.currentTimeMillis();
                StatsReporter.reportUpgradeResult((int) (task.totalBytes - task.downloadedBytes), 1);
                ToastHelper.INSTANCE.makeText(task.context, "下载失败", Toast.LENGTH_SHORT).show();
                break;

            // Progress refresh, only in foreground mode; it uses the percent value that
            // DownloadRunnable last wrote to task.progress.
            case 1: // '\001'
                // Only the bar is checked because DownloadStartListener assigns both views
                // together.
                if (task.progressBar != null)
                {
                    task.progressBar.setProgress(task.progress);
                    task.progressText.setText((new StringBuilder()).append(task.progress).append("%").toString());
                }
                break;

            case 2: // '\002'
            {
                if (task.dialog != null) {
                    task.dialog.dismiss();
                }
                task.totalBytes = System.currentTimeMillis();
                StatsReporter.reportUpgradeResult((int) (task.totalBytes - task.downloadedBytes), 0);
                File apkFile = new File((new StringBuilder()).append(task.storageDir).append("/").append(String.format(task.apkFileName)).toString());
                // If the file is missing, a toast is shown instead and the app keeps running.
                if (apkFile.exists()) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse((new StringBuilder("file://")).append(apkFile.toString()).toString()),
                            "application/vnd.android.package-archive");
                    task.context.startActivity(intent);
                    // Exits the app right after starting the installer activity.
                    AppHolder.getInstance().app.exitApp();
                } else {
                    ToastHelper.INSTANCE.makeText(task.context, "Downloading, please wait ...", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Background completion: no dialog is touched, and the user is offered the install
            // through a notification instead.
            case 3: // '\003'
            {
                String content = String.format("(%s),点击更新。", new Object[] {
                    String.format(task.apkFileName)
                });
                NotificationManager notificationManager = (NotificationManager) task.context.getSystemService("notification");
                NotificationCompat.Builder builder = (new NotificationCompat.Builder(task.context.getApplicationContext()))
                        .setSmallIcon(R.drawable.ic_default_jt);
                builder.setContentTitle("新版本已经准备好了！");
                builder.setContentText(content);
                File apkFile = new File((new StringBuilder()).append(task.storageDir).append("/").append(String.format(task.apkFileName)).toString());
                // Without the file, no notification is posted; only the toast is shown.
                if (!apkFile.exists()) {
                    ToastHelper.INSTANCE.makeText(task.context, "安装文件不存在！", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse((new StringBuilder("file://")).append(apkFile.toString()).toString()),
                        "application/vnd.android.package-archive");
                // Tapping the notification opens the same installer view that case 2 opens
                // directly; auto-cancel removes the notification on tap.
                builder.setContentIntent(PendingIntent.getActivity(task.context, 0, intent, 0));
                builder.setDefaults(39);
                builder.setAutoCancel(true);
                // A fixed id derived from a constant string, so a repeated completion replaces the
                // earlier notification instead of adding a second one.
                notificationManager.notify("UpdateManager".hashCode(), builder.getNotification());
                break;
            }

            default:
                break;
        }
    }
}
