/*
 * Handles a click on the rank float window: reports it, cancels the rank notification so both
 * views go away, and sends the notification's own click intent.
 */
package com.velberia.airpurifier.service.push;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.citylist.StatsReporter;

final class NotifyClickListener implements View.OnClickListener
{
  final PushNotifier outer;

  final Intent clickIntent;

  NotifyClickListener(PushNotifier outer, Intent clickIntent)
  {
    this.outer = outer;
    this.clickIntent = clickIntent;
  }

  @Override
  public final void onClick(View view)
  {
    StatsReporter.reportNotification("fc", 5, 0);

    outer.cancelNotification(PushNotificationIds.RANK_NOTIFICATION_ID);

    // Sent through LocalBroadcastManager, so only receivers registered with it in this process get
    // it, unlike the notification's PendingIntent broadcast.
    LocalBroadcastManager.getInstance(outer.context)
        .sendBroadcast(clickIntent);
    CmLogger.error("rank", getClass().getSimpleName() + "悬浮窗点击");
  }
}
