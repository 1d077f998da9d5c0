/*
 * Callback pair that GpsTracker invokes, with fixes and status codes arriving through separate
 * methods.
 */
package com.tencent.location.verify;

/**
 * Receives what GpsTracker learns: accepted fixes, and the status when the gps provider is turned
 * on (4) or off (0).
 */
public interface LocationCallback {
	void onGpsFix(GpsFix fix);

	void onGpsStatus(int status);
}
