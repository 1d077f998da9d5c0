/*
 * Mutable pair of a pm25 reading and its time value.
 */
package com.galbemex.wifi;

public final class HistoryPoint {
	public int pm25;
	public long time;

	public HistoryPoint(int i, long l) {
		pm25 = i;
		time = l;
	}
}
