/*
 * Handles taps on the app's notifications: a click broadcast is routed by its notification type to
 * an activity launch, then reported with the type and PM value. Types 1 to 4 open the login screen
 * only when the device list is not on top, types 6 and 7, 9 and 8 open it with command codes 1, 2
 * and 3, and type 5 opens the ranking page.
 */
package com.velberia.airpurifier.service.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.base.log.CmLogger;
import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.activity.ActivityNoAccountLogin;
import com.velberia.airpurifier.activity.ActivityRanking;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.xxx.framework.util.Logger2;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver implements PushNotificationIds {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Overwritten on every broadcast, so it only ever holds the context of the current call.
		this.context = context;

		if ("com.galbemex.action.notification.click".equals(intent.getAction())) {
			// A missing type gives -1, which falls to the default branch but is still reported
			// below.
			int type = intent.getIntExtra("INTENT_NOTIFICATION_TYPE", -1);
			// Stays 0 for types 5, 8 and 9, e.g. a type 5 click reports (5, 0); types reading the
			// extra get -1 when it is absent.
			int risingPm = 0;
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
					risingPm = intent.getIntExtra("INTENT_PM", -1);
					String deviceListName = ActivityDeviceList.class.getName();
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// Only the most recent task is checked; an empty list gives a null top name,
					// which counts as not visible and opens the app.
					List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
					ComponentName topActivity = taskList.size() > 0 ? taskList.get(0).topActivity : null;
					String topName = topActivity != null ? topActivity.getClassName() : null;
					boolean isDeviceVisible = deviceListName.equals(topName);

					// 设备列表页不在前台时才打开应用
					if (!isDeviceVisible) {
						Intent i = new Intent(this.context, ActivityNoAccountLogin.class);
						// A receiver's context is not an activity, so every launch here needs
						// NEW_TASK.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.context.startActivity(i);
					}
					break;

				case 6:
				case 7:
					risingPm = intent.getIntExtra("INTENT_PM", -1);
					Intent i2 = new Intent(this.context, ActivityNoAccountLogin.class);
					i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i2.putExtra("INTENT_TYPE_COMMAND", 1);
					// Each command launch also carries the click time in milliseconds.
					i2.putExtra("open_power_off_timestamp", System.currentTimeMillis());
					this.context.startActivity(i2);
					break;

				case 9:
					Intent i3 = new Intent(this.context, ActivityNoAccountLogin.class);
					i3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i3.putExtra("INTENT_TYPE_COMMAND", 2);
					i3.putExtra("open_power_off_timestamp", System.currentTimeMillis());
					this.context.startActivity(i3);
					break;

				case 5:
					Bundle b3 = intent.getExtras();
					CmLogger.warn("rank", getClass().getSimpleName() + "跳转到目标页面");
					Intent intent2 = new Intent(this.context, ActivityRanking.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// All click extras, including the notification type, are forwarded to the
					// ranking page.
					intent2.putExtras(b3);
					this.context.startActivity(intent2);
					SettingsStore.getInstance().putBoolean("RANK_INFO_IS_SHOW", true);
					break;

				case 8:
					Bundle b2 = intent.getExtras();
					Intent i5 = new Intent(this.context, ActivityNoAccountLogin.class);
					i5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Extras are copied first, so the command code and timestamp put after them
					// replace any same-named keys from the broadcast.
					i5.putExtras(b2);
					i5.putExtra("INTENT_TYPE_COMMAND", 3);
					i5.putExtra("open_power_off_timestamp", System.currentTimeMillis());
					this.context.startActivity(i5);
					break;
				default:
					Logger2.error(getClass(), "type不正确: " + type);
			}
			// Runs after every branch, unknown types included, so each click broadcast is reported
			// exactly once.
			StatsReporter.reportNotification("cl", type, risingPm);
		}
	}
}
