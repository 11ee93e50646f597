/*
 * Tests distance measuring on the map by sending timed touch events to the map view, with the
 * distance extension package installed in Robolectric's package manager under the app's own
 * signing key or another one. start installs the packages, launches the agreed activity and gives
 * the map a size; at, x and y convert between pixels and GeoPoints through the map's projection.
 * Expected values come from Location.distanceBetween and are compared with the number parsed from
 * txt_dist, with marker counts from the extension overlay and red paths counted while drawing. The
 * touch helpers advance the main looper's clock between events, so the map sees real taps, double
 * taps, long presses and drags.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.clickItem;
import static com.appspot.locmnglite.AppTestSupport.clickMenuChild;
import static com.appspot.locmnglite.AppTestSupport.idle;
import static com.appspot.locmnglite.AppTestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** Distance measuring with the distance extension package installed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class DistanceTest {

	@Before
	public void freshProcess() {
		AppTestSupport.freshProcess();
	}
	private static final String EXT = "com.appspot.locmnglite.ext.distance";

	private LocMngActivity activity;
	private LocationMapView map;

	@Test
	public void longPressChoosesDistanceModeAndTapsMeasureTheRoute() {
		// With the same key the extension counts as installed, so the long-press dialog offers
		// distance mode.
		start(true);
		View panel = activity.findViewById(R.id.ll_ext);
		assertEquals(View.GONE, panel.getVisibility());

		longPress(cx(), cy());
		clickItem(latestDialog(), activity.getString(R.string.txt_ext_mode_distance));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(0.0, shownMeters(), 0.0);

		// The expected points are read from the projection at the pixels about to be tapped; the
		// total after each tap is the sum of its legs, and three markers give two red legs.
		GeoPoint a = at(cx() - 100, cy()), b = at(cx() + 100, cy()), c = at(cx() + 100, cy() + 150);
		tap(cx() - 100, cy());
		tap(cx() + 100, cy());
		assertEquals(meters(a, b), shownMeters(), 0.01);
		tap(cx() + 100, cy() + 150);
		assertEquals(meters(a, b) + meters(b, c), shownMeters(), 0.01);
		assertEquals(3, extendOverlay().size());
		assertEquals(2, routeLegsDrawn());

		// btn_rm_one drops only the last point c, leaving the a to b leg; btn_rm_all clears the
		// markers, the drawn legs and the total.
		activity.findViewById(R.id.btn_rm_one).performClick();
		assertEquals(meters(a, b), shownMeters(), 0.01);
		activity.findViewById(R.id.btn_rm_all).performClick();
		assertEquals(0, extendOverlay().size());
		assertEquals(0, routeLegsDrawn());
		assertEquals(0.0, shownMeters(), 0.0);

		// menu > extension mode > none ends the mode
		clickMenuChild(activity, 3, 0);
		// Choosing none hides the panel and removes the extension overlay, so getOverlay returns
		// null.
		clickItem(latestDialog(), activity.getString(R.string.txt_none));
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(null, activity.getOverlay(activity.extendOverlayKey));
	}

	@Test
	public void editModeOffersRemoveSplitAndDistanceFromHereAndDragsPoints() {
		start(true);
		longPress(cx(), cy());
		clickItem(latestDialog(), activity.getString(R.string.txt_ext_mode_distance));
		int ax = cx() - 100, bx = cx() + 100, y = cy() - 100;
		tap(ax, y);
		tap(bx, y);
		GeoPoint a = at(ax, y), b = at(bx, y);

		doubleTap(cx(), cy() + 150); // edit mode: taps no longer add points
		// In edit mode a tap adds nothing, so the route keeps its two points.
		tap(cx(), cy() + 150);
		assertEquals(2, extendOverlay().size());

		// split: a copy 10 dp to the right goes in before the point
		String[] items = pointMenu(ax, y);
		// choose picks by index, so the later calls depend on this order: remove, split, distance
		// from here.
		assertEquals(activity.getString(R.string.txt_remove), items[0]);
		assertEquals(activity.getString(R.string.txt_split), items[1]);
		assertEquals(activity.getString(R.string.txt_distance_from_here), items[2]);
		// dp rounds value times density, so at density 1.5 this is 15 px; the copy goes before a,
		// making the route copy, a, b.
		GeoPoint copy = at(ax + dp(10), y);
		choose(1);
		assertEquals(3, extendOverlay().size());
		assertEquals(meters(copy, a) + meters(a, b), shownMeters(), 0.01);

		// remove the copy
		pointMenu(ax + dp(10), y);
		choose(0);
		assertEquals(2, extendOverlay().size());
		assertEquals(meters(a, b), shownMeters(), 0.01);

		// dragging b puts it 50 dp above the finger
		drag(bx, y, bx, y + 200);
		// The finger ends at y + 200 and the point is placed dp(50) above it.
		GeoPoint moved = at(bx, y + 200 - dp(50));
		assertEquals(meters(a, moved), shownMeters(), 0.01);

		// distance from here: from a to 50 dp below it, the map centred on a
		GeoPoint below = at(ax, y + dp(50));
		pointMenu(ax, y);
		choose(2);
		// below is taken before choose re-centres the map; while measuring from here the text
		// shows only a to that point, not the route.
		assertEquals(a, map.getCenterPoint());
		assertEquals(meters(a, below), shownMeters(), 0.01);

		doubleTap(cx() + 150, cy() + 150); // edit mode ends: the route's total again
		assertEquals(meters(a, moved), shownMeters(), 0.01);
		// Outside edit mode taps add points again, giving a third marker.
		tap(cx() + 150, cy() + 150);
		assertEquals(3, extendOverlay().size());
	}

	@Test
	public void removingPointsWhileMeasuringFromOneKeepsItsPointAndTheRoute() {
		start(true);
		longPress(cx(), cy());
		clickItem(latestDialog(), activity.getString(R.string.txt_ext_mode_distance));
		// Four points 100 px apart on one row; x and y turn them back into pixels for the later
		// long presses.
		GeoPoint[] p = new GeoPoint[4];
		for (int i = 0; i < p.length; i++) {
			tap(cx() - 150 + 100 * i, cy() - 100);
			p[i] = at(cx() - 150 + 100 * i, cy() - 100);
		}
		doubleTap(cx(), cy() + 150); // edit mode

		pointMenu(x(p[2]), y(p[2]));
		choose(2); // distance from the third point
		pointMenu(x(p[0]), y(p[0]));
		choose(1); // split the first
		pointMenu(x(p[0]), y(p[0]));
		choose(0); // remove the first
		GeoPoint touched = at(cx(), cy() + 200);
		tap(cx(), cy() + 200);
		// While measuring from p[2], a tap shows the distance from p[2] to the tapped point.
		assertEquals(meters(p[2], touched), shownMeters(), 0.01);

		pointMenu(x(p[2]), y(p[2]));
		choose(0); // remove the point measured from
		// Counts: 4 points, +1 from the split, -1 and -1 from the removals, leaving 3 points and 2
		// legs.
		assertEquals(3, extendOverlay().size());
		assertEquals(2, routeLegsDrawn());
	}

	@Test
	public void extensionSignedByAnotherKeyOffersNoDistanceMode() {
		start(false);
		longPress(cx(), cy());
		AlertDialog modes = latestDialog();
		// With another key only the none row is offered, and menu group 3 has no children.
		assertEquals(1, modes.getListView().getCount());
		assertEquals(activity.getString(R.string.txt_none), modes.getListView().getItemAtPosition(0).toString());

		activity.findViewById(R.id.btn_menu).performClick();
		idle();
		ExpandableListView menu = (ExpandableListView) latestDialog().findViewById(R.id.lst);
		assertEquals(0, menu.getExpandableListAdapter().getChildrenCount(3));
	}

	/** The device's part: the app is signed, and the extension package is installed with the same key or another. */
	private void start(boolean sameKey) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo own = pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// The app gets a signature if it has none, so the extension can share or differ from it.
		if (own.signatures == null || own.signatures.length == 0) {
			own.signatures = new Signature[] {new Signature("a1b2c3d4")};
		}
		PackageInfo ext = new PackageInfo();
		ext.packageName = EXT;
		ext.applicationInfo = new ApplicationInfo();
		ext.applicationInfo.packageName = EXT;
		ext.signatures = sameKey ? own.signatures : new Signature[] {new Signature("0badc0de")};
		pm.installPackage(ext);

		activity = AppTestSupport.startAgreed();
		map = (LocationMapView) activity.findViewById(R.id.mapview);
		// When layout gave the map no size, it is laid out at 480 by 800, making cx 240 and cy 400
		// for the projection.
		if (map.getWidth() == 0) {
			map.layout(0, 0, 480, 800);
		}
	}

	private int dp(int value) {
		return Math.round(value * activity.getResources().getDisplayMetrics().density);
	}

	private int cx() {
		return map.getWidth() / 2;
	}

	private int cy() {
		return map.getHeight() / 2;
	}

	private int x(GeoPoint p) {
		return map.getProjection().toPixels(p, null).x;
	}

	private int y(GeoPoint p) {
		return map.getProjection().toPixels(p, null).y;
	}

	private GeoPoint at(int x, int y) {
		return map.getProjection().fromPixels(x, y);
	}

	private static double meters(GeoPoint p, GeoPoint q) {
		float[] r = new float[1];
		// GeoPoint holds microdegrees, so dividing by 1E6 gives the degrees distanceBetween takes;
		// the metres come back in r[0] as a float, hence the 0.01 tolerance.
		Location.distanceBetween(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, q.getLatitudeE6() / 1E6, q.getLongitudeE6() / 1E6, r);
		return r[0];
	}

	/** The metres shown in txt_dist ("123.45m(0.12km)"). */
	private double shownMeters() {
		String text = ((TextView) activity.findViewById(R.id.txt_dist)).getText().toString();
		// The leading digits and dots before "m(" are taken, so "123.45m(0.12km)" gives 123.45;
		// any other format fails with the text as message.
		Matcher m = Pattern.compile("^\\s*([0-9.]+)m\\(").matcher(text);
		assertTrue(text, m.find());
		return Double.parseDouble(m.group(1));
	}

	/** Draws the map and counts the route's legs (red paths). */
	private int routeLegsDrawn() {
		final int[] legs = {0};
		// Any path drawn with red paint is counted, so each leg must be one red path and nothing
		// else may be drawn red.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				if (paint.getColor() == Color.RED) {
					legs[0]++;
				}
				super.drawPath(path, paint);
			}
		};
		map.draw(canvas);
		return legs[0];
	}

	private MarkerOverlay extendOverlay() {
		return activity.getOverlay(activity.extendOverlayKey);
	}

	/** Long press on a point in edit mode; returns the point menu's items. */
	private String[] pointMenu(int x, int y) {
		longPress(x, y);
		ListView list = latestDialog().getListView();
		String[] items = new String[list.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getItemAtPosition(i).toString();
		}
		return items;
	}

	private static void choose(int item) {
		// Clicks the row by index in the dialog shown last, then runs what the click queued.
		shadowOf(latestDialog()).clickOnItem(item);
		idle();
	}

	// ---- touches on the map view, timed by the main looper's clock

	private void touch(long downTime, int action, float x, float y) {
		// Event times come from SystemClock.uptimeMillis, which idleFor advances, so the intervals
		// between events are what the map's gesture handling measures.
		AppTestSupport.touch(map, downTime, SystemClock.uptimeMillis(), action, x, y);
	}

	/** One finger down for 50 ms, then up, then the looper runs for after ms. */
	private void press(int x, int y, long after) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		// 50 ms stays well under the long-press timeout.
		idleFor(50);
		touch(down, MotionEvent.ACTION_UP, x, y);
		idleFor(after);
	}

	private void tap(int x, int y) {
		// Waiting past the double-tap timeout completes the press as a single tap instead of
		// leaving it open as the first half of a double tap.
		press(x, y, ViewConfiguration.getDoubleTapTimeout() + 100);
	}

	private void doubleTap(int x, int y) {
		// The second press follows 100 ms later, within the double-tap timeout.
		press(x, y, 100);
		tap(x, y);
	}

	private void longPress(int x, int y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		// Holding 200 ms past the long-press timeout lets the long press fire before the finger
		// lifts.
		idleFor(ViewConfiguration.getLongPressTimeout() + 200);
		touch(down, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private void drag(int x0, int y0, int x1, int y1) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x0, y0);
		// Four moves 20 ms apart, each a quarter of the way: from y to y + 200 they pass y + 50,
		// 100, 150 and 200.
		for (int step = 1; step <= 4; step++) {
			idleFor(20);
			touch(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 4f, y0 + (y1 - y0) * step / 4f);
		}
		idleFor(20);
		touch(down, MotionEvent.ACTION_UP, x1, y1);
		// Waiting past the double-tap timeout keeps this lift from pairing with the next tap.
		idleFor(ViewConfiguration.getDoubleTapTimeout() + 100);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
