/*
 * Turns two system broadcasts into PushService starts, each tagged with its source. A connectivity
 * change starts it with type 104 only when an active network is available and connected; a user
 * unlock starts it with type 16 only from 07:00 to 11:59 and only when a rank message is stored.
 */
package com.velberia.airpurifier.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;

import java.util.Calendar;

public class PushReceiver extends BroadcastReceiver implements PushNotificationIds {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 网络切换通知
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conn.getActiveNetworkInfo();

            // A null active network, or one not both available and connected, starts nothing.
            if (net != null && net.isAvailable() && net.isConnected()) {
                Intent intentPush = new Intent(context, PushService.class);
                intentPush.putExtra("INTENT_SOURCE", "NotificationReceiver_NetworkConnected");
                intentPush.putExtra("INTENT_TYPE", 104);
                context.startService(intentPush);
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            CmLogger.warn("PushReceiver", "用户解锁");
            Intent i = new Intent(context, PushService.class);
            i.putExtra("INTENT_SOURCE", "NotificationReceiver_UserPresent");

            // 只在7点到12点之间处理
            long timeMillis = System.currentTimeMillis();
            // Calendar.getInstance uses the default time zone, so the window follows device local
            // time: 11:59 passes, 12:00 does not.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String rankMessage = PushPreferences.getInstance().getString("rank_message_v2");
            if (hour >= 7
                    && hour < 12) {
                // A missing or empty rank message skips the start, and the intent built above is
                // dropped.
                if (!TextUtils.isEmpty(rankMessage)) {
                    i.putExtra("INTENT_TYPE", 16);
                    context.startService(i);
                }
            }
        }
    }
}
