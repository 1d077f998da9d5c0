/*
 * Broadcast receiver tied to a ColatoriumChangeActivity that reports a Home key press during the
 * filter-change flow. On ACTION_CLOSE_SYSTEM_DIALOGS with the reason "homekey", it clears
 * hasChangedFilter and sends at most one StatsReporter event. If a fragment tagged "two" is
 * present, the event has the fixed arguments 3, 3, 4. Otherwise its first argument depends on
 * entranceType and returnedToStart.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.citylist.StatsReporter;

/**
 * 系統FLAG廣播監聽器
 * @ClassName: HomeKeyReceiver
 */
final class HomeKeyReceiver extends BroadcastReceiver {
	final ColatoriumChangeActivity activity;

	HomeKeyReceiver(ColatoriumChangeActivity colatoriumChangeActivity) {
		this.activity = colatoriumChangeActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// 系統廣播
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			// A null reason ends handling without a report.
			String reason = intent.getStringExtra("reason");
			// HOME鍵
			if (reason != null) {
				if (reason.equals("homekey")) {
					ColatoriumChangeActivity.hasChangedFilter = false;
					// Step 1 sets the tag "two" when it swaps in ColatoriumChangeStep2Fragment. It
					// is looked up in the activity's android.app FragmentManager, the same one the
					// step pages use.
					if (activity.getFragmentManager().findFragmentByTag("two") != null) {
						StatsReporter.reportChangeFilter(3, 3, 4,
								ColatoriumChangeActivity.timestamp,
								activity.device.getDeviceId(),
								String.valueOf(activity.device.getVersion()),
								ColatoriumChangeActivity.changeFilterCount);
					} else if (ColatoriumChangeActivity.entranceType == 1) {
						// Uses the same mapping as Step 1: entranceType 1, 2, 3 and 9 give 1, 4, 5
						// and 9, or 3 after a return, with 4 as the third argument. Any other
						// entranceType sends nothing.
						StatsReporter.reportChangeFilter(
								(ColatoriumChangeActivity.returnedToStart ? 3 : 1), 2, 4,
								ColatoriumChangeActivity.timestamp,
								activity.device.getDeviceId(),
								String.valueOf(activity.device.getVersion()),
								ColatoriumChangeActivity.changeFilterCount);
					} else if (ColatoriumChangeActivity.entranceType == 2) {
						StatsReporter.reportChangeFilter(
								(ColatoriumChangeActivity.returnedToStart ? 3 : 4), 2, 4,
								ColatoriumChangeActivity.timestamp,
								activity.device.getDeviceId(),
								String.valueOf(activity.device.getVersion()),
								ColatoriumChangeActivity.changeFilterCount);
					} else if (ColatoriumChangeActivity.entranceType == 3) {
						StatsReporter.reportChangeFilter(
								(ColatoriumChangeActivity.returnedToStart ? 3 : 5), 2, 4,
								ColatoriumChangeActivity.timestamp,
								activity.device.getDeviceId(),
								String.valueOf(activity.device.getVersion()),
								ColatoriumChangeActivity.changeFilterCount);
					} else if (ColatoriumChangeActivity.entranceType == 9) {
						StatsReporter.reportChangeFilter(
								(ColatoriumChangeActivity.returnedToStart ? 3 : 9), 2, 4,
								ColatoriumChangeActivity.timestamp,
								activity.device.getDeviceId(),
								String.valueOf(activity.device.getVersion()),
								ColatoriumChangeActivity.changeFilterCount);
					}
				} else if (reason.equals("recentapps")) {// 长按HOME键
				}
			}
		}
	}
}
