/*
 * Action callback for declining an upgrade: it only reports the choice with the given position and
 * a result of 0.
 */
package com.velberia.airpurifier.citylist;

import com.velberia.airpurifier.activity.adddevice.ActionCallback;

public final class DownloadCancelListener
    implements ActionCallback
{
    final ApkUpdateDialog downloader;
    final int position;

    public DownloadCancelListener(ApkUpdateDialog apkUpgradeTask, int i)
    {
        downloader = apkUpgradeTask;
        position = i;
    }

    @Override
    public final void onAction()
    {
        // 0 marks the cancel choice; DownloadStartListener reports the same position with 1.
        StatsReporter.reportUpgrade(position, 0);
    }
}
