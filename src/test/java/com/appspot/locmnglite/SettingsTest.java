/*
 * Tests the settings list and the extension list as the user reaches them: the map activity opens
 * PrefListActivity from its menu, a row is tapped, and the effect is checked on the map after it
 * resumes. The marker test first puts a bearing on the own position by starting LocationService by
 * hand and feeding a fix through the shadow LocationManager. Each test starts from
 * AppTestSupport.freshProcess, so stored settings begin empty.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.clickMenuChild;
import static com.appspot.locmnglite.AppTestSupport.drag;
import static com.appspot.locmnglite.AppTestSupport.idle;
import static com.appspot.locmnglite.AppTestSupport.idleAll;
import static com.appspot.locmnglite.AppTestSupport.round;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings and the extension list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class SettingsTest {

	@Before
	public void freshDatabase() throws Exception {
		AppTestSupport.freshProcess();
	}

	// "Set home position" takes the map centre of the moment the menu was opened
	@Test
	public void homePositionIsTheCentreWhenSettingsWereOpened() {
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity map = AppTestSupport.agree(controller);
		// Drags the map so its centre differs from the starting one, which assertNotEquals then
		// confirms.
		drag(map.mapView, 140, -90);
		GeoPoint centre = map.mapView.getCenterPoint();
		assertNotEquals(new GeoPoint(35710057, 139810718), centre);

		// The centre is taken when this menu item is pressed, before the settings screen exists.
		shadowOf(map).clickMenuItem(R.id.menu1);
		// Paused as the settings activity comes to the front.
		controller.pause();
		PrefListActivity settings = AppTestSupport.startedActivity(map, PrefListActivity.class);
		ListView rows = settings.getListView();
		assertEquals(settings.getString(R.string.txt_set_homeposition), text(rows.getChildAt(0), R.id.name));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(settings.getString(R.string.txt_set_ok), ShadowToast.getTextOfLatestToast());
		settings.finish();

		controller.resume();
		// A second drag moves the map away, so going home must visibly move it back.
		drag(map.mapView, -200, 150);
		clickMenuChild(map, 0, 2); // Map > go home
		// The stored home position is compared as round gives it for the saved centre.
		assertEquals(round(centre), map.mapView.getCenterPoint());
	}

	// The marker direction checkbox switches the markers between arrows turned by bearing and plain markers
	@Test
	public void markerDirectionCheckboxSwitchesArrowMarkers() {
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity map = AppTestSupport.agree(controller);
		myPosition(map, 45f);
		// enabled at first: the arrow image turned by the bearing (the host keeps how the image was made)
		String arrow = shadowOf(((BitmapDrawable) selfMarker(map)).getBitmap()).getDescription();
		// The bitmap description records the resource it came from and the rotation applied, which
		// ties the marker to the 45 degree bearing.
		assertTrue(arrow, arrow.startsWith("Bitmap for resource:com.appspot.locmnglite:drawable/dir_old"));
		assertTrue(arrow, arrow.contains("rotate 45.0"));

		shadowOf(map).clickMenuItem(R.id.menu1);
		controller.pause();
		PrefListActivity settings = AppTestSupport.startedActivity(map, PrefListActivity.class);
		View row = settings.getListView().getChildAt(1);
		CheckBox box = row.findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		box.performClick();
		idle();
		// Read again after idling, so the check sees the row as now displayed.
		row = settings.getListView().getChildAt(1);
		assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
		assertEquals(settings.getString(R.string.txt_current_setting) + "disable", text(row, R.id.summary));
		// The checkbox state is stored as the text "disable" under marker_direction.
		assertEquals("disable", LocationProvider.getSetting(settings, "marker_direction"));
		settings.finish();

		controller.resume();
		// After resume the own marker is rebuilt from the plain marker resource instead of the
		// arrow.
		assertEquals(R.drawable.marker_old, shadowOf(selfMarker(map)).getCreatedFromResId());
	}

	// Three rows with name, summary and status; each tap opens its market link
	@Test
	public void extensionRowsOpenTheirMarketLinks() {
		ExtAppActivity ext = Robolectric.buildActivity(ExtAppActivity.class).setup().get();
		ListView rows = ext.getListView();
		// Per row: name, summary, status text, then the market URI its tap must open.
		String[][] expected = {
				{ "\u62db\u5f85\u72b6", "\u53cb\u9054\u306b\u62db\u5f85\u72b6\u3092\u9001\u308a\u307e\u3059", "\u8fd1\u65e5\u516c\u958b",
						"market://details?id=com.appspot.locmnglite" },
				{ "\u8ddd\u96e2\u6e2c\u5b9a", "\u5730\u56f3\u4e0a\u3067\u8ddd\u96e2\u3092\u6e2c\u308a\u307e\u3059", "\u6e96\u5099\u4e2d",
						"market://search?q=pname:com.appspot.locmnglite" },
				{ "\u30b8\u30e7\u30ae\u30f3\u30b0", "\u30b8\u30e7\u30ae\u30f3\u30b0\u7528\u30ed\u30ac\u30fc", "\u6e96\u5099\u4e2d",
						"market://search?q=pub:sample_publisher" } };
		assertEquals(3, rows.getCount());
		for (int i = 0; i < 3; i++) {
			View row = rows.getChildAt(i);
			assertEquals(expected[i][0], text(row, R.id.name));
			assertEquals(expected[i][1], text(row, R.id.summary));
			assertEquals(expected[i][2], text(row, R.id.status));
			rows.performItemClick(row, i, i);
			// Each tap starts one view intent, so the next started activity belongs to this row.
			Intent link = shadowOf(ext).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(Uri.parse(expected[i][3]), link.getData());
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The marker of the own position on the map. */
	private static Drawable selfMarker(LocMngActivity map) {
		// The overlay keyed "_self" holds the own position; its first item's marker is the one
		// drawn.
		return map.overlayMap.get("_self").getOverlayItem(0).getMarker(0);
	}

	/** btn_cur, and the device's fix with the given bearing. */
	private static void myPosition(LocMngActivity map, float bearing) {
		map.findViewById(R.id.btn_cur).performClick();
		Intent start;
		// Skips other started services until the one for LocationService.
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!LocationService.class.getName().equals(start.getComponent().getClassName()));
		// Runs the service's start by hand so it begins listening for fixes.
		Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
		idleAll();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.681236);
		fix.setLongitude(139.767125);
		fix.setAccuracy(8);
		// Only the bearing varies between callers; it turns the arrow marker.
		fix.setBearing(bearing);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The shadow manager passes the fix to the registered listeners, and idleAll lets the map
		// update.
		shadowOf(manager).simulateLocation(fix);
		idleAll();
	}
}
