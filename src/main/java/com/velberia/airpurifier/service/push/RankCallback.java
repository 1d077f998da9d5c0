/*
 * Handles the rank data response for the hour the callback was created with. A non-empty JSON
 * array starts AirPurifierService and takes rank_info from its first element. Before noon that
 * text is shown at once when the screen is unlocked; when locked it is saved and, if the current
 * hour is at most 12, a wake-up alarm for 12:00 is set.
 */
package com.velberia.airpurifier.service.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.task.TaskCallback;
import com.xxx.framework.util.Logger2;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RankCallback implements TaskCallback
{
  final PushService service;

  /**
   * An hour of 12 or later drops the rank text, after the service start.
   */
  final int hour;

  RankCallback(PushService service, int hour)
  {
    this.service = service;
    this.hour = hour;
  }

  @Override
  public final void onSuccess(String responseContent)
  {
    CmLogger.warn("rank", getClass().getSimpleName() + "qzx_rank 获取信息成功");
    if (TextUtils.isEmpty(responseContent))
    {
      CmLogger.warn("rank", getClass().getSimpleName() + " 数据正在计算中");
      return;
    }
    // Written as soon as the reply is non-empty, before parsing, so a malformed reply still
    // records a fetch time.
    PushPreferences.getInstance().putLong2("rank_message_get_time",
        System.currentTimeMillis());

    try
    {
      JSONArray jsonArray = new JSONArray(responseContent);
      if (jsonArray.length() == 0)
      {
        CmLogger.warn("rank", getClass().getSimpleName()
            + "jsonArray = 0 无绑定 不可能出现");
        return;
      }
      Intent intent = new Intent(service, AirPurifierService.class);
      // Started for any non-empty array, even when the hour check below returns.
      intent.putExtra("INTENT_COMMAND", 1);
      service.startService(intent);
      JSONObject j0 = jsonArray.getJSONObject(0);
      // optString gives an empty string for a missing key, which the check below rejects.
      String bestRankInfo = j0.optString("rank_info");

      if (hour >= 12)
      {
        // 只接受12点前发送的信息
        return;
      }

      if (TextUtils.isEmpty(bestRankInfo))
      {
        CmLogger.warn("rank", getClass().getSimpleName()
            + "bestRankInfo == null 昨晚无数据");
        return;
      }

      //在解锁状态时 直接显示
      if (!service.keyguardManager.inKeyguardRestrictedInputMode())
      {
        service.notificationHelper
            .showRankNotification(bestRankInfo);
        CmLogger.warn("rank", getClass().getSimpleName()
            + "当前为解锁状态 直接弹出");
      }
      //在锁屏状态 保存信息
      else
      {
        PushPreferences.getInstance().putString2("rank_message_v2",
            bestRankInfo);
        Logger2.info(service.alarmScheduler.getClass(), "qzx_rank sendRankInformationTimeout");
        // 12点前锁屏时 定时到12点再发送
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: locked at 09:30, the calendar moves to 12:00:00.000 the same day and the alarm
        // is set for then.
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 12)
        {
          calendar.set(Calendar.HOUR_OF_DAY, 12);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          Intent alarmIntent = new Intent(service.alarmScheduler.context, PushService.class);
          alarmIntent.setType("AlarmControl_sendRankInformation");
          alarmIntent.putExtra("INTENT_SOURCE", "AlarmControl_sendRankInformation");
          alarmIntent.putExtra("INTENT_TYPE", 16);
          // setType takes part in intent matching, so with FLAG_UPDATE_CURRENT and
          // AlarmManager.set a repeat call replaces the pending alarm.
          PendingIntent pendingIntent = PendingIntent.getService(service.alarmScheduler.context, 0,
              alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          service.alarmScheduler.alarmManager.set(AlarmManager.RTC_WAKEUP,
              calendar.getTimeInMillis(), pendingIntent);
        }
        CmLogger.warn("rank", getClass().getSimpleName()
            + "当前为锁屏状态 保存信息");
      }

    } catch (JSONException e)
    {
      e.printStackTrace();
      CmLogger.warnWithThrowable("rank", getClass().getSimpleName()
          + "数据解析错误", e);
    }

  }

  @Override
  public final void onFailure(String message)
  {
    // Only logs; no fetch time is written.
    CmLogger.warn("rank", getClass().getSimpleName()
        + "获取Rank信息失败 " + message);
  }
}
