package com.galbemex.wifi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.xxx.framework.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds pm25 samples whose times are in milliseconds, built from a JSON array of objects with
 * "pm25" and "tm" fields.
 */
public final class HistoryInfo {
	public List<HistoryPoint> points;
	public long baseTime;

	/**
	 * A null array gives an empty list and leaves baseTime at 0.
	 */
	public HistoryInfo(JSONArray jsonarray, long serverTime) throws JSONException {
		long slotStart;
		long offset;
		HistoryPoint previous;
		if (jsonarray == null) {
			points = new ArrayList<HistoryPoint>();
			return;
		}
		offset = 0L;
		baseTime = serverTime;
		// When serverTime is not -1, every point is shifted by the gap between the local clock and
		// serverTime, which is in seconds.
		if (serverTime != -1L)
			offset = System.currentTimeMillis() - 1000L * baseTime;
		points = new ArrayList<HistoryPoint>(jsonarray.length());
		Logger2.info(
				getClass(),
				(new StringBuilder("length: ")).append(jsonarray.length())
						.append("  offsetTime: ").append(offset).toString());
		slotStart = -1L;
		previous = null;
		// keep roughly one point per 10 minutes, choosing the sample closest to each slot
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			HistoryPoint temPoint = new HistoryPoint(
					jsonobject.getInt("pm25"), offset + 1000L
							* jsonobject.getLong("tm"));
			if (slotStart == -1L) {
				slotStart = temPoint.time;
				points.add(temPoint);
			} else {
				// 0x927c0 is 600000 ms, i.e. 10 minutes. Once a sample reaches the next slot, the
				// previous sample or this one is kept, whichever is nearer to slotStart plus 10 minutes;
				// a tie keeps the previous one.
				if (temPoint.time - slotStart >= 0x927c0L) {
					if (previous != null)
						Logger2.info(
								getClass(),
								Math.abs((previous.time - slotStart) - 0x927c0L)
										+ " "
										+ Math.abs((temPoint.time - slotStart) - 0x927c0L));
					if (previous != null
							&& Math.abs((previous.time - slotStart) - 0x927c0L) <= Math.abs((temPoint.time - slotStart) - 0x927c0L)) {
						if (previous != points.get(points.size() - 1))
							points.add(previous);
					} else
						points.add(temPoint);
					// The slot advances by exactly 10 minutes, not to the kept point's time, so
					// gaps in the data do not shift later slots.
					slotStart += 0x927c0L;
				}
				previous = temPoint;
			}
		}

	}

	/**
	 * Keeps every point without thinning; "tm" is converted from seconds to milliseconds.
	 */
	public HistoryInfo(JSONArray jsonarray) throws JSONException {
		if (jsonarray == null) {
			points = new ArrayList<HistoryPoint>();
		} else {
			points = new ArrayList<HistoryPoint>(jsonarray.length());
			Logger2.info(getClass(),
					(new StringBuilder("length: ")).append(jsonarray.length())
							.toString());
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				HistoryPoint historypoint = new HistoryPoint(
						jsonobject.getInt("pm25"), 1000L * jsonobject
								.getLong("tm"));
				points.add(historypoint);
			}

		}
	}

	public HistoryInfo() {
		points = new ArrayList<HistoryPoint>();
	}

	@Override
	public final String toString() {
		String s = (new StringBuilder("HistoryInfo size ")).append(points.size())
				.append(" {\n").toString();
		long l = 0L;
		for (Iterator<HistoryPoint> iterator = points.iterator(); iterator.hasNext();) {
			HistoryPoint historypoint = (HistoryPoint) iterator.next();
			// The interval of the first point is its full time, because l starts at 0.
			s = (new StringBuilder(String.valueOf(s))).append("pm25: ")
					.append(historypoint.pm25).append(" time: ").append(historypoint.time)
					.append(" interval: ").append(historypoint.time - l).append("\n")
					.toString();
			l = historypoint.time;
		}

		return (new StringBuilder(String.valueOf(s))).append("}").toString();
	}
}
