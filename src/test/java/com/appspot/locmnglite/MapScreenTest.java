/*
 * Checks the map screen of LocMngActivity. It covers the starting centre and zoom, their return
 * after the activity is destroyed and launched again, the Map menu group's satellite switch and
 * home jump, and help reopening InitialActivity. position and assertCrossHair draw the
 * LocationMapView into a bitmap canvas themselves, then read btn_pos's text or the canvas's
 * recorded lines. Gestures are sent as touch events with chosen event times.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.clickMenuChild;
import static com.appspot.locmnglite.AppTestSupport.drag;
import static com.appspot.locmnglite.AppTestSupport.idle;
import static com.appspot.locmnglite.AppTestSupport.round;
import static com.appspot.locmnglite.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.google.android.maps.GeoPoint;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

/** The map screen and help. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class MapScreenTest {

	@Before
	public void freshDatabase() throws Exception {
		AppTestSupport.freshProcess();
	}

	// The map opens where it was left, at the zoom it had, and btn_pos shows both
	@Test
	public void mapReopensAtTheLeftPositionAndZoom() {
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity activity = AppTestSupport.agree(controller);
		LocationMapView map = activity.mapView;
		// The starting centre is 35.710057, 139.810718, held in E6, at zoom 17.
		assertEquals(new GeoPoint(35710057, 139810718), map.getCenterPoint());
		assertEquals(17, map.getZoomLevel());
		// btn_pos shows latitude and longitude to six decimals, followed by the zoom.
		assertEquals("[35.710057, 139.810718, 17]", position(activity));
		assertCrossHair(activity);

		drag(map, 100, 60);
		// A double tap at the centre zooms in one level, from 17 to 18.
		doubleTap(map);
		GeoPoint left = map.getCenterPoint();
		assertNotEquals(new GeoPoint(35710057, 139810718), left);
		assertEquals(18, map.getZoomLevel());
		// A full teardown, so that the next launch has to restore the centre and zoom that were
		// left.
		controller.pause().stop().destroy();

		LocMngActivity again = AppTestSupport.launch().get();
		// The restored centre is compared with round(left), not with left itself.
		assertEquals(round(left), again.mapView.getCenterPoint());
		assertEquals(18, again.mapView.getZoomLevel());
		// Each E6 value divided by 1e6 is shown with six decimals, for example 35710057 gives
		// "35.710057".
		assertEquals(String.format("[%2.6f, %2.6f, 18]", left.getLatitudeE6() / 1e6, left.getLongitudeE6() / 1e6),
				position(again));
	}

	// Menu Map switches between map and satellite and goes back home
	@Test
	public void menuMapTogglesSatelliteAndGoesHome() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		LocationMapView map = activity.mapView;
		drag(map, -120, 80);
		assertNotEquals(new GeoPoint(35710057, 139810718), map.getCenterPoint());

		// Each click switches the mode, and the label then names the mode now shown: first
		// satellite, then map again.
		assertEquals(activity.getString(R.string.txt_satellite_mode), menuLabel(activity, 0, 1));
		assertTrue(map.isSatellite());
		assertEquals(activity.getString(R.string.txt_map_mode), menuLabel(activity, 0, 1));
		assertFalse(map.isSatellite());

		// Child 2 sets the centre back to the starting point after the drag.
		assertEquals(activity.getString(R.string.txt_goto_home), menuLabel(activity, 0, 2));
		assertEquals(new GeoPoint(35710057, 139810718), map.getCenterPoint());
	}

	// Menu help shows the intro pages again, without the yes button
	@Test
	public void helpShowsTheIntroWithoutYes() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		shadowOf(activity).clickMenuItem(R.id.menu3);
		InitialActivity help = AppTestSupport.startedActivity(activity, InitialActivity.class);
		assertTrue(help.findViewById(R.id.btn_account_setting).isShown());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.yes).getVisibility());
		// In help both yes and no are hidden, while the first start shows yes.
		assertEquals(View.INVISIBLE, help.findViewById(R.id.no).getVisibility());

		help.findViewById(R.id.btn_find_myself).performClick();
		help.findViewById(R.id.next).performClick();
		help.findViewById(R.id.prev).performClick();
		// Next from find_myself and then prev lands on the intro page again, and yes stays hidden.
		assertTrue(help.findViewById(R.id.btn_account_setting).isShown());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.yes).getVisibility());
	}

	/** The host lays the window out but draws no frames: draw the map, as the screen would; btn_pos's text. */
	private static String position(LocMngActivity activity) {
		drawMap(activity);
		return ((Button) activity.findViewById(R.id.btn_pos)).getText().toString();
	}

	private static Canvas drawMap(LocMngActivity activity) {
		idle();
		LocationMapView map = activity.mapView;
		// The bitmap takes the map's laid-out size; a width or height of 0 would make createBitmap
		// throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		return canvas;
	}

	/** The blue X over the centre of the map. */
	private static void assertCrossHair(LocMngActivity activity) {
		ShadowCanvas canvas = shadowOf(drawMap(activity));
		float x = activity.mapView.getWidth() / 2f;
		float y = activity.mapView.getHeight() / 2f;
		int crossing = 0;
		// Counts blue lines whose midpoint is the map's centre and that are neither horizontal nor
		// vertical, which are the two arms of the X.
		for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
			if (line.paint.getColor() == Color.BLUE && (line.startX + line.stopX) / 2 == x && (line.startY + line.stopY) / 2 == y
					&& line.startX != line.stopX && line.startY != line.stopY) {
				crossing++;
			}
		}
		assertEquals(2, crossing);
	}

	/** Opens btn_menu's dialog and clicks the child; returns the child's label. */
	private static String menuLabel(LocMngActivity activity, int group, int child) {
		ExpandableListView list = clickMenuChild(activity, group, child).findViewById(R.id.lst);
		// Each child of the adapter is a map, and its label is stored under "NAME".
		return String.valueOf(((Map<?, ?>) list.getExpandableListAdapter().getChild(group, child)).get("NAME"));
	}

	private static void doubleTap(View map) {
		// Each tap lasts 50 ms, and the second press comes 150 ms after the first, within
		// Android's default double-tap timeout of 300 ms.
		long t = SystemClock.uptimeMillis();
		float x = map.getWidth() / 2f;
		float y = map.getHeight() / 2f;
		touch(map, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(map, t, t + 50, MotionEvent.ACTION_UP, x, y);
		touch(map, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
		touch(map, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
		// Runs the work that the gesture posted, so the zoom has changed before the test reads it.
		idle();
	}
}
