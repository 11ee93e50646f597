/*
 * Tests the btn_cur path. The click asks for LocationService to start, and runStartedService plays
 * the system's part by building and starting the service from the queued intent. Then a simulated
 * GPS fix, or a TimeoutTask run directly, decides the outcome. Results are read from the location
 * history for entry "_self", from the map centre, from the latest toast and from the
 * LocationManager's listener list.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.idleAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The my-position button asks LocationService for a fix and shows the answer. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	/** LocationDatabaseHelper is one per process and Robolectric keeps classes between tests: a fresh database each test. */
	@Before
	public void freshDatabase() throws Exception {
		AppTestSupport.freshProcess();
	}

	/** Runs the next LocationService start the app asked for, as the system would. */
	static ServiceController<LocationService> runStartedService(ServiceController<LocationService> running, int startId) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Skips started services of other classes until it reaches LocationService's intent;
		// earlier intents are used up.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(LocationService.class.getName()));
		// A controller that is already running gets the new intent, so a second start reaches the
		// same service instance. Otherwise a new service is built and created.
		ServiceController<LocationService> service = running != null ? running.withIntent(intent)
			: Robolectric.buildService(LocationService.class, intent).create();
		// startId numbers the starts: 1 for the click and 2 for the start that follows the
		// timeout.
		service.startCommand(0, startId);
		// Runs the work that the start posted, so any location request is registered before the
		// test goes on.
		idleAll();
		return service;
	}

	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(8);
		// Stamped with the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void myPositionIsSavedAndCentred() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		activity.findViewById(R.id.btn_cur).performClick();
		runStartedService(null, 1);

		// Delivers the fix to the listeners registered with the shadow LocationManager.
		shadowOf(locationManager()).simulateLocation(fix(35.681236, 139.767125));
		idleAll();

		Cursor cursor = LocationProvider.queryLocationHistory(activity, new String[] { "latitude", "longitude", "provider" },
			"entry = ?", new String[] { "_self" }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("35.681236", cursor.getString(0));
		assertEquals("gps", cursor.getString(2));
		cursor.close();
		// Degrees are held in E6: 35.681236 × 1e6 = 35681236.
		assertEquals(35681236, activity.mapView.getCenterPoint().getLatitudeE6());
		assertEquals(139767125, activity.mapView.getCenterPoint().getLongitudeE6());
	}

	@Test
	public void noFixBeforeTimeoutShowsFailure() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		activity.findViewById(R.id.btn_cur).performClick();
		ServiceController<LocationService> service = runStartedService(null, 1);

		// the wait ends without a fix and without a last known location
		new TimeoutTask(service.get()).run();
		// Runs the next LocationService start queued after the timeout, on the same service
		// instance.
		runStartedService(service, 2);

		assertEquals(activity.getString(R.string.txt_failure), ShadowToast.getTextOfLatestToast());
		Cursor cursor = LocationProvider.queryLocationHistory(activity, null, "entry = ?", new String[] { "_self" }, null);
		assertEquals(0, cursor.getCount());
		cursor.close();
		// After the failure no location listener is left registered.
		assertTrue(shadowOf(locationManager()).getRequestLocationUpdateListeners().isEmpty());
	}
}
