/*
 * Immutable value handed to LocationCallback.onGpsFix; only code in this package can create one,
 * because the constructor is package-private.
 */
package com.tencent.location.verify;

import android.location.Location;

/**
 * One accepted GPS position with the satellite counts and tracker status at the time it came.
 */
public final class GpsFix {
	public final Location location;
	public final int satelliteCount;
	public final int usedSatelliteCount;
	public final int status;
	public final long time;

	GpsFix(GpsTracker tracker, Location location, int satelliteCount, int usedSatelliteCount, int status, long time) {
		this.location = location;
		this.satelliteCount = satelliteCount;
		this.usedSatelliteCount = usedSatelliteCount;
		this.status = status;
		this.time = time;
	}
}
