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
	public HistoryInfo(JSONArray jsonarray, long l) throws JSONException {
		long l1;
		long l2;
		Object obj;
		if (jsonarray == null) {
			points = new ArrayList<HistoryPoint>();
			return;
		}
		l2 = 0L;
		baseTime = l;
		// When l is not -1, every point is shifted by the gap between the local clock and l, where
		// l is in seconds.
		if (l != -1L)
			l2 = System.currentTimeMillis() - 1000L * baseTime;
		points = new ArrayList<HistoryPoint>(jsonarray.length());
		Logger2.info(
				getClass(),
				(new StringBuilder("length: ")).append(jsonarray.length())
						.append("  offsetTime: ").append(l2).toString());
		l1 = -1L;
		obj = null;
		// keep roughly one point per 10 minutes, choosing the sample closest to each slot
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			HistoryPoint temPoint = new HistoryPoint(
					jsonobject.getInt("pm25"), l2 + 1000L
							* jsonobject.getLong("tm"));
			if (l1 == -1L) {
				l1 = ((HistoryPoint) (temPoint)).time;
				points.add(temPoint);
			} else {
				// 0x927c0 is 600000 ms, i.e. 10 minutes. Once a sample reaches the next slot, the
				// previous sample or this one is kept, whichever is nearer to l1 plus 10 minutes;
				// a tie keeps the previous one.
				if (((HistoryPoint) (temPoint)).time - l1 >= 0x927c0L) {
					if (obj != null)
						Logger2.info(
								getClass(),
								Math.abs((((HistoryPoint) (obj)).time - l1) - 0x927c0L)
										+ " "
										+ Math.abs((((HistoryPoint) (temPoint)).time - l1) - 0x927c0L));
					if (obj != null
							&& Math.abs((((HistoryPoint) (obj)).time - l1) - 0x927c0L) <= Math.abs((((HistoryPoint) (temPoint)).time - l1) - 0x927c0L)) {
						if (obj != points.get(points.size() - 1))
							points.add(((HistoryPoint) (obj)));
					} else
						points.add(temPoint);
					// The slot advances by exactly 10 minutes, not to the kept point's time, so
					// gaps in the data do not shift later slots.
					l1 += 0x927c0L;
				}
				obj = temPoint;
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
