/*
 * Runs GpsTracker and LicenseVerifier under Robolectric. A LocationManager shadow keeps the
 * GpsStatus listener API and builds each GpsStatus from a GnssStatus that the test swaps in. The
 * tracker then receives simulated locations, satellite events and provider toggles, and reports
 * them through a LocationCallback into two lists that the assertions read after the main looper is
 * idled. Order matters: the tracker must be started before the listener at index 0 exists and
 * before locations flow, and stop must remove that listener.
 */
package com.tencent.location.verify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** GpsTracker on the phone's gps provider, and the licence check refusing what it must. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = CommonsLocationTest.GpsStatusLocationManager.class)
public class CommonsLocationTest {

	/**
	 * The platform keeps the GpsStatus API for apps targeting R and below (this one targets 22),
	 * building GpsStatus from the last GnssStatus; Robolectric refuses it on every sdk above 30, so
	 * this shadow keeps it as the platform does.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {
		/**
		 * The listeners are kept so the test can call onGpsStatusChanged on the tracker's listener
		 * directly.
		 */
		final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();
		/**
		 * This starts as an empty sky and is replaced by the test. Because getGpsStatus reads the
		 * field on every call, the tracker sees the latest value.
		 */
		GnssStatus gnssStatus = new GnssStatus.Builder().build();

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			return GpsStatus.create(gnssStatus, 0);
		}

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return gpsStatusListeners.add(listener);
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			gpsStatusListeners.remove(listener);
		}
	}

	/**
	 * These lists are filled by the callback on the main looper, so they only change after idle()
	 * runs.
	 */
	private final List<GpsFix> fixes = new ArrayList<GpsFix>();
	private final List<Integer> statuses = new ArrayList<Integer>();

	private final LocationCallback callback = new LocationCallback() {
		public void onGpsFix(GpsFix fix) {
			fixes.add(fix);
		}

		public void onGpsStatus(int status) {
			statuses.add(status);
		}
	};

	@Test
	public void trackerReportsFixesAndProviderStatus() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The cast works only because the class-level Config installs GpsStatusLocationManager as
		// the LocationManager shadow.
		GpsStatusLocationManager gps = (GpsStatusLocationManager) shadowOf((LocationManager) app.getSystemService("location"));
		gps.setProviderEnabled("gps", true);
		GpsTracker tracker = new GpsTracker();
		// Starting with a null callback is refused and registers nothing, so the later start is
		// the one that counts.
		assertFalse(tracker.start(null, app));
		assertTrue(tracker.start(callback, app));

		GnssStatus.Builder sky = new GnssStatus.Builder();
		for (int svid = 1; svid <= 3; svid++) {
			// The eighth argument is usedInFix, so satellites 1 and 2 count as used and satellite
			// 3 does not: 3 in view, 2 used.
			sky.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, 90f, true, true, svid != 3, false, 0f, false, 0f);
		}
		gps.gnssStatus = sky.build();
		// Index 0 is the listener the successful start registered.
		gps.gpsStatusListeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
		gps.simulateLocation(at(0.0, 116.39));   // no position: dropped
		gps.simulateLocation(at(91.0, 116.39));  // out of range: dropped
		gps.simulateLocation(at(39.91, 116.39));
		// Simulated locations are delivered on the main looper, so nothing reaches the callback
		// until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		assertEquals(39.91, fixes.get(0).location.getLatitude(), 1e-9);
		// enabled (4), started (1), fixed (2)
		assertEquals(7, fixes.get(0).status);
		assertEquals(3, fixes.get(0).satelliteCount);
		assertEquals(2, fixes.get(0).usedSatelliteCount);

		gps.setProviderEnabled("gps", false);
		gps.setProviderEnabled("gps", true);
		shadowOf(Looper.getMainLooper()).idle();
		// The list was empty before the toggle, so each provider change produced exactly one
		// report: 0 when disabled, 4 when enabled.
		assertEquals(List.of(0, 4), statuses);

		tracker.stop();
		// Stopping must unregister the GpsStatus listener as well as location updates; the later
		// location must not add a fix.
		assertTrue(gps.gpsStatusListeners.isEmpty());
		gps.simulateLocation(at(39.92, 116.39));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
	}

	private static Location at(double lat, double lng) {
		// Each location is stamped after a 1.5 s sleep, so successive fixes carry times and
		// elapsed-realtime values 1.5 s apart.
		SystemClock.sleep(1500);
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void licenceRefusesMalformedDataAndSignatures() {
		LicenseVerifier verifier = LicenseVerifier.getInstance();
		String sig = "ABCDEFGHJKLMNPQRSTUVWXYZ23456";
		// Each case is malformed package data: null, empty, an embedded space or a trailing
		// newline. All must fail whatever the signature.
		for (String data : new String[] {null, "", "com.example app", "com.example\n"}) {
			assertFalse(verifier.verify(data, sig));
		}
		// Each case is a near-miss signature: missing, one character short or long, a letter
		// replaced by 'I', lower-cased, or the base string itself. None may verify.
		for (String bad : new String[] {null, "", sig.substring(1), sig + "7", sig.replace('A', 'I'), sig.toLowerCase(), sig}) {
			assertFalse(bad, verifier.verify("com.example.app", bad));
		}
	}
}
