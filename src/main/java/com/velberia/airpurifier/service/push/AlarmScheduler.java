/*
 * Registers three repeating alarms with the system alarm service. Each alarm starts PushService
 * with an INTENT_TYPE value that its onStartCommand tests: 1 for a heartbeat every
 * HEARTBEAT_INTERVAL, 8 for a daily rank check at 07:00, and 32 for a daily sleep report check at
 * 21:00. All the work happens in the constructor, so creating the scheduler is what arms the
 * alarms.
 */
package com.velberia.airpurifier.service.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cm.base.log.CmLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class AlarmScheduler implements PushNotificationIds {
    private List<PendingIntent> pendingAlarms = new ArrayList<>();
    Context context;
    AlarmManager alarmManager;

    protected AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager)context.getSystemService("alarm");
        // All three PendingIntents use request code 0 and the same service, so the distinct
        // setType value is what keeps them from matching and replacing one another's alarm.
        Intent intent = new Intent(this.context, PushService.class);
        intent.setType("AlarmControl_SendHeart");
        intent.putExtra("INTENT_SOURCE", "AlarmControl_SendHeart");
        intent.putExtra("INTENT_TYPE", 1);
        PendingIntent heartBeatPendingIntent = PendingIntent.getService(this.context, 0, intent, 134217728);
        // Type 0 is RTC_WAKEUP, so the alarm follows wall-clock time and wakes the device; the
        // first beat comes one interval from now.
        alarmManager.setRepeating(0, System.currentTimeMillis() + HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, heartBeatPendingIntent);
        pendingAlarms.add(heartBeatPendingIntent);
        //计划每天7点去获取一次排行信息
        CmLogger.warn("rank", this.getClass().getSimpleName()+" cycleGetRankInformation");
        Intent getRankInformationIntent = new Intent(this.context, PushService.class);
        getRankInformationIntent.setType("AlarmControl_cycleGetPmRankInformation");
        getRankInformationIntent.putExtra("INTENT_SOURCE", "AlarmControl_cycleGetPmRankInformation");
        getRankInformationIntent.putExtra("INTENT_TYPE", 8);
        PendingIntent getPrivanteMessagePendingIntent = PendingIntent.getService(this.context, 0, getRankInformationIntent, 134217728);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // From noon on, the next 07:00 is tomorrow. Before noon, today's 07:00 is used, and
        // between 07:00 and 11:59 that time has already passed, so the system fires the first
        // alarm at once. Example: at 14:30 the first trigger is 07:00 tomorrow; at 09:30 it is
        // 07:00 today and fires immediately.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(0, calendar.getTimeInMillis(), 86400000L, getPrivanteMessagePendingIntent);
        pendingAlarms.add(getPrivanteMessagePendingIntent);

        CmLogger.warn("SleepReport", this.getClass().getSimpleName()+" cycleGetSleepReport");
        Intent getSleepReportIntent = new Intent(this.context, PushService.class);
        getSleepReportIntent.setType("AlarmControl_cycleGetSleepReport");
        getSleepReportIntent.putExtra("INTENT_SOURCE", "AlarmControl_cycleGetSleepReport");
        getSleepReportIntent.putExtra("INTENT_TYPE", 32);
        PendingIntent getSleepReportPendingIntent = PendingIntent.getService(this.context, 0, getSleepReportIntent, 134217728);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        // Same pattern with a 22:00 cutoff: at 21:40 the first trigger is 21:00 today and fires at
        // once, which still lands inside the 21:00–21:59 window PushService checks; at 22:15 it is
        // 21:00 tomorrow.
        if(calendar2.get(Calendar.HOUR_OF_DAY) >= 22) {
            calendar2.set(Calendar.DAY_OF_YEAR, calendar2.get(Calendar.DAY_OF_YEAR) + 1);
        }
        calendar2.set(Calendar.HOUR_OF_DAY, 21);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(0, calendar2.getTimeInMillis(), 86400000L, getSleepReportPendingIntent);
        pendingAlarms.add(getSleepReportPendingIntent);
    }
}
