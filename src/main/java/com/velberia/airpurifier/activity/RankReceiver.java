/*
 * Keeps the ranking activity and reads its current figures at the moment the home key is pressed.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.citylist.StatsReporter;

/**
 * Home key on the ranking screen: reports leaving it, as its back button does, and closes it.
 */
final class RankReceiver extends BroadcastReceiver {
	final ActivityRanking activity;

	RankReceiver(ActivityRanking activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any other reason, or a missing extra, leaves the screen open; calling equals on the
		// literal tolerates a null extra.
		if ("homekey".equals(intent.getStringExtra("reason"))) {
			// The share flag maps to 2 when sharing is enabled and 3 when it is not, and the 0 is
			// the fixed value this exit passes.
			StatsReporter.reportTurnOff(activity.statTimeLength, activity.indoorAvgPm25,
					activity.outdoorAvgPm25, activity.totalFilterMg, 0,
					activity.shareEnabled ? 2 : 3, activity.resultType);
			activity.finish();
		}
	}
}
