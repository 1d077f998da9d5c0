/*
 * Reports that the service is alive on a repeating alarm. scheduleAlarm registers a broadcast that
 * first fires 3 seconds after the call and then repeats every alarmInterval. onReceive answers
 * each matching broadcast by sending a "lbap_servactive" report that carries the current
 * wall-clock time in seconds.
 */
package com.velberia.airpurifier.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cm.base.log.CmLogger;
import com.cm.config.BuildFlags;
import com.cm.kinfoc.ReportTracker;

/**
 * 定时闹钟广播，上报服务存活
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final boolean DEBUG = BuildFlags.DEBUG;
    private static long shortInterval = (BuildFlags.TEST_MODE) ? 4 * 1000 : 5 * 60 * 1000;
    private static long mediumInterval = (BuildFlags.TEST_MODE) ? 20 * 1000 : 40 * 60 * 1000;
    /**
     * Repeat period passed to setRepeating: one minute in test builds, otherwise 6 hours (6 * 3600
     * * 1000 = 21,600,000 ms).
     */
    private static long alarmInterval = (BuildFlags.TEST_MODE) ? 60 * 1000 : 6 * 3600 * 1000;
    
    @Override
    public void onReceive(Context context, Intent intent) {

    	// Only the action set in scheduleAlarm produces a report; any other broadcast reaching
    	// this receiver is ignored.
    	if (intent.getAction().equals("com.velberia.airpurifier.ACTION_RECEIVER_ALARM")) {
    		if (DEBUG) {
    			CmLogger.debugFormatted("AlarmReceiver", 
    					"onReceive is called action = %s, currentTimeMillis = %sms", 
    					"com.velberia.airpurifier.ACTION_RECEIVER_ALARM", System.currentTimeMillis());
    		}

            // Whole seconds since the epoch, so 12,345,678 ms becomes "uptime=12345".
            String msg = String.format("uptime=%d", System.currentTimeMillis() / 1000);
            ReportTracker.getInstance().report("lbap_servactive", msg);
		}
    }

    public static void scheduleAlarm(final Context context) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.velberia.airpurifier.ACTION_RECEIVER_ALARM");
        PendingIntent pIntent1 = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // 启动时延迟3秒，之后按 alarmInterval 周期重复
        long delay = 3000L;

        if (DEBUG) {
            CmLogger.debugFormatted("AlarmReceiver", "SELFALARM 服务报活开始启动离散！ , delay ＝ %sms", delay);
        }
        // RTC counts in wall-clock time and does not wake the device, so a firing that falls due
        // while it sleeps is delivered when it next wakes. Using the same intent and request code
        // means a second call replaces the earlier alarm instead of adding one.
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay, alarmInterval, pIntent1);
    }
}
