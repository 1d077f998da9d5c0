/*
 * Handles the sleep reminder result: success stores the time under sleep_remind_time and shows a
 * notification for non-empty content; failure only logs.
 */
package com.velberia.airpurifier.service.push;

import android.text.TextUtils;
import android.util.Log;

import com.cm.base.log.CmLogger;
import com.xxx.framework.task.TaskCallback;

final class SleepCallback implements TaskCallback
{
  final PushService service;

  SleepCallback(PushService service)
  {
    this.service = service;
  }

  @Override
  public final void onSuccess(String content)
  {
    // Stored before the content check, so an empty reply still counts as fetched.
    PushPreferences.getInstance().putLong2("sleep_remind_time",
        System.currentTimeMillis());
    if (!TextUtils.isEmpty(content))
    {
      Log.i("push service tag", content);
      service.notificationHelper.showSleepNotification(content);
    }
  }

  @Override
  public final void onFailure(String message)
  {
    CmLogger.warn("sleep", getClass().getSimpleName()
        + "获取Sleep信息失败 " + message);
  }
}
