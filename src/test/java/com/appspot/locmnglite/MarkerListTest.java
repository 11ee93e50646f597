/*
 * Robolectric tests that seed location-history rows, drive LocMngActivity's map, display dialog,
 * list panel and broadcasts, and then check the stored settings, marker overlays and map centre.
 * Today's rows go in through LocationProvider.saveLocationHistory and yesterday's through the
 * content resolver. Each insert advances the main looper one second and reads back the newest _id,
 * so tests can name rows. Touch, row-lookup and spinner helpers act for the user. Assertions read
 * the provider settings, the overlay sizes and the list adapter, since the activity redraws
 * everything from those stored settings.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.centredAt;
import static com.appspot.locmnglite.AppTestSupport.clickMenuChild;
import static com.appspot.locmnglite.AppTestSupport.idle;
import static com.appspot.locmnglite.AppTestSupport.latestDialog;
import static com.appspot.locmnglite.AppTestSupport.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Markers, the history list and a point placed by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class MarkerListTest {
	/**
	 * Friend account address; it is both the entry key of bob's rows and the value expected in the
	 * cur_entry setting.
	 */
	private static final String BOB = "bob@gmail.com";
	/**
	 * Positions in the display dialog's mode spinner: the tests expect position 1 to store "today"
	 * and position 3 to store "manual".
	 */
	private static final int TODAY = 1, MANUAL = 3;

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		// The context every provider helper and content-resolver call here uses.
		app = RuntimeEnvironment.getApplication();
	}

	// --- history rows, put in as the app's own receivers do

	/** A row of today, stored through the provider's helper; returns its _id. */
	private int row(String entry, String name, String latitude, String longitude) {
		// saveLocationHistory takes string fields, so latitude and longitude stay in the text form
		// the tests later compare against.
		HashMap<String, String> location = new HashMap<String, String>();
		location.put("entry", entry);
		location.put("name", name);
		location.put("latitude", latitude);
		location.put("longitude", longitude);
		LocationProvider.saveLocationHistory(app, location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // rows are ordered by time
		// Relies on the row just stored having the highest _id in the table.
		return lastId();
	}

	/** A row of yesterday, inserted through the content provider. */
	private int rowOfYesterday(String entry, String name, String latitude, String longitude) {
		ContentValues values = new ContentValues();
		// Unlike the helper path, every column is set by hand here: date is yesterday's string and
		// time is one day (86,400,000 ms) back, so date-based display modes treat the row as
		// yesterday's.
		values.put("gps_time", "none");
		values.put("date", yesterday());
		values.put("time", String.valueOf(System.currentTimeMillis() - 86400000L));
		values.put("entry", entry);
		values.put("name", name);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		app.getContentResolver().insert(LocationContract.CONTENT_URI, values);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return lastId();
	}

	private int lastId() {
		// A projection of only max(_id) yields a single row with a single column, which is read
		// without a selection.
		Cursor c = LocationProvider.queryLocationHistory(app, new String[] { "max(_id)" }, null, null, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	private static String yesterday() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// Calendar.MONTH counts from 0, hence the +1: month index 2 and day 7 give "-03-07" after
		// the year, matching the date strings the display dialog lists.
		return String.format(Locale.US, "%d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
	}

	private static GeoPoint point(String latitude, String longitude) {
		// Turns decimal-degree text into GeoPoint micro-degrees by multiplying by 1E6 and
		// truncating, so "35.7110" becomes about 35,711,000.
		return new GeoPoint((int) (Double.parseDouble(latitude) * 1E6), (int) (Double.parseDouble(longitude) * 1E6));
	}

	// --- the user's part

	/** A finger on the view at p, held for holdMs, then lifted. */
	private static void touch(View view, Point p, long holdMs) {
		// Both events carry the same down time so they form one gesture; only the up event's time
		// moves.
		long down = SystemClock.uptimeMillis();
		AppTestSupport.touch(view, down, down, MotionEvent.ACTION_DOWN, p.x, p.y);
		// Advancing the looper by the hold time lets timed handlers run between down and up; the
		// tests use 1000 ms for a long press and 50 ms for a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		AppTestSupport.touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y);
		// Half a second after the lift lets tap handlers and any dialog they post finish before
		// assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static Point onMap(LocMngActivity activity, GeoPoint p) {
		// The map's projection gives the pixel where the GeoPoint is drawn, so the touch lands on
		// that marker.
		return activity.mapView.getProjection().toPixels(p, null);
	}

	private static Point onRow(ListView list, int position) {
		// getChildAt indexes only the visible children, so the adapter position is offset by the
		// first visible one; a row scrolled off screen yields no view.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return new Point(row.getLeft() + row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
	}

	private static AlertDialog openDisplayDialog(LocMngActivity activity) {
		activity.findViewById(R.id.btn_entry).performClick();
		idle();
		return latestDialog();
	}

	/** The row of the display dialog's account list that shows the nickname. */
	private static View accountRow(AlertDialog dialog, String nickname) {
		ListView accounts = (ListView) dialog.findViewById(R.id.listview);
		// Only rows already laid out are searched; no match fails the test with an AssertionError.
		for (int i = 0; i < accounts.getChildCount(); i++) {
			View row = accounts.getChildAt(i);
			if (nickname.equals(((TextView) row.findViewById(R.id.nickname)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + nickname);
	}

	private static void chooseAccount(AlertDialog dialog, String nickname) {
		ListView accounts = (ListView) dialog.findViewById(R.id.listview);
		View row = accountRow(dialog, nickname);
		// Position and id are taken from the row view, so the list's item-click listener gets the
		// same arguments as a real tap.
		int position = accounts.getPositionForView(row);
		accounts.performItemClick(row, position, accounts.getItemIdAtPosition(position));
		idle();
	}

	private static void select(AlertDialog dialog, int spinnerId, int position) {
		((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	private static int markers(LocMngActivity activity, String entry) {
		MarkerOverlay overlay = activity.getOverlay(entry);
		// -1 separates an account with no overlay at all (hidden) from an overlay holding zero
		// markers.
		return overlay == null ? -1 : overlay.size();
	}

	private static ListView listPanel(LocMngActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lst_sel);
		// A short looper advance so the panel has children laid out before onRow reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // laid out
		return list;
	}

	// Every shown account has its markers; the display dialog stores mode, entry and
	// visibility, and the map, markers and list panel are redrawn from them.
	@Test
	public void displayDialogStoresModeEntryAndVisibilityAndRedraws() {
		LocationProvider.insertAccount(app, "bob", BOB, true, true);
		// Three bob rows, one of them yesterday's, plus one _self row: switching to today must
		// drop bob's count from 3 to 2.
		rowOfYesterday(BOB, "bob", "35.7100", "139.8115");
		row(BOB, "bob", "35.7110", "139.8100");
		row(BOB, "bob", "35.7090", "139.8120");
		row("_self", "自分", "35.7095", "139.8095");
		LocMngActivity activity = AppTestSupport.startAgreed();
		assertEquals(3, markers(activity, BOB)); // mode "all"
		assertEquals(1, markers(activity, "_self"));

		AlertDialog display = openDisplayDialog(activity);
		// TODAY is stored as disp_mode "today", and the overlay then keeps only bob's two rows
		// from today.
		select(display, R.id.spinner_mode, TODAY);
		chooseAccount(display, "bob");
		accountRow(display, "自分").findViewById(R.id.checkbox).performClick(); // hide my markers
		press(display, DialogInterface.BUTTON_POSITIVE);

		String today = AppUtil.currentDate();
		assertEquals("today", LocationProvider.getSetting(app, "disp_mode"));
		// The count setting stays "all"; only manual mode in the last test changes it.
		assertEquals("all", LocationProvider.getSetting(app, "disp_num"));
		assertEquals(BOB, LocationProvider.getSetting(app, "cur_entry"));
		assertEquals(today, LocationProvider.getSetting(app, "cur_date"));
		assertFalse(LocationProvider.isAccountDisplayEnabled(app, "_self"));
		assertEquals(2, markers(activity, BOB));
		// A hidden account gets no overlay at all, so markers() returns -1 rather than 0.
		assertEquals(-1, markers(activity, "_self"));
		assertEquals(2, listPanel(activity).getAdapter().getCount());
		assertTrue(centredAt(activity, point("35.7090", "139.8120"))); // the latest of the entry
		// The entry button starts with the current entry's name and date, separated by " : ".
		assertTrue(((Button) activity.findViewById(R.id.btn_entry)).getText().toString().startsWith("bob : " + today));
	}

	// Marker > list shows the current entry's rows; a tap moves the map, a long press
	// offers the friend's actions, and remove asks before the row goes.
	@Test
	public void listPanelRowsMoveTheMapAndRemoveAsksFirst() {
		LocationProvider.insertAccount(app, "bob", BOB, true, true);
		row(BOB, "bob", "35.7110", "139.8100");
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity activity = AppTestSupport.agree(controller);
		controller.windowFocusChanged(true); // the host gives the shown window focus
		// Height taken before the list opens, so the panel's cut from the map can be measured.
		int fullHeight = activity.mapView.getHeight();
		AlertDialog display = openDisplayDialog(activity);
		chooseAccount(display, "bob");
		press(display, DialogInterface.BUTTON_POSITIVE);
		// Stored after the display dialog closed, yet listed below: the panel reads current rows
		// when it opens.
		int newest = row(BOB, "bob", "35.7090", "139.8120"); // arrives later

		clickMenuChild(activity, 1, 1); // Markers > list
		ListView list = listPanel(activity);
		// The map gives up exactly list_height to the panel.
		assertEquals(fullHeight - (int) activity.getResources().getDimension(R.dimen.list_height), activity.mapView.getHeight());
		assertEquals(2, list.getAdapter().getCount());
		// Adapter items are row _ids as strings, newest at position 0.
		assertEquals(String.valueOf(newest), list.getAdapter().getItem(0));

		// A 50 ms tap on position 1, the older row, centres the map on that row's point.
		touch(list, onRow(list, 1), 50);
		assertTrue(centredAt(activity, point("35.7110", "139.8100")));

		// A 1000 ms hold on the newest row opens the friend's menu: find location, send message,
		// remove.
		touch(list, onRow(list, 0), 1000);
		AlertDialog menu = latestDialog();
		assertEquals("bob", shadowOf(menu).getTitle().toString());
		assertArrayEquals(new CharSequence[] { activity.getString(R.string.txt_find_loc),
			activity.getString(R.string.txt_send_message), activity.getString(R.string.txt_remove) }, shadowOf(menu).getItems());
		// Item 2 is remove, which first shows a confirm dialog.
		shadowOf(menu).clickOnItem(2);
		idle();
		AlertDialog confirm = latestDialog();
		assertEquals(activity.getString(R.string.txt_remove_confirm), shadowOf(confirm).getTitle().toString());
		assertEquals(2, listPanel(activity).getAdapter().getCount()); // nothing removed yet
		press(confirm, DialogInterface.BUTTON_POSITIVE);

		// After confirming, the row is gone from the provider, and both the list and bob's overlay
		// drop to one.
		assertNull(LocationProvider.getLocationHistoryById(app, newest));
		assertEquals(1, listPanel(activity).getAdapter().getCount());
		assertEquals(1, markers(activity, BOB));

		// a listed row deleted meanwhile through the data provider: its menu offers remove only
		app.getContentResolver().delete(LocationContract.CONTENT_URI, "entry = ?", new String[] { BOB });
		// Fetched again because the panel is redrawn; its row 0 now refers to a row the provider
		// no longer has.
		list = listPanel(activity);
		touch(list, onRow(list, 0), 1000);
		assertArrayEquals(new CharSequence[] { activity.getString(R.string.txt_remove) }, shadowOf(latestDialog()).getItems());
	}

	// A tap on a marker selects it and brings the list to its entry; a long press on a
	// marker opens its item menu, only remove for my own rows.
	@Test
	public void markerTapSyncsTheListAndLongPressOpensItsItemMenu() {
		LocationProvider.insertAccount(app, "bob", BOB, true, true);
		// Kept so the tap below can be checked against LocMngActivity.selectedEntryId.
		int first = row(BOB, "bob", "35.7110", "139.8100");
		row(BOB, "bob", "35.7090", "139.8120");
		row("_self", "自分", "35.7095", "139.8095");
		LocMngActivity activity = AppTestSupport.startAgreed();

		GeoPoint bobs = point("35.7110", "139.8100");
		// A tap on bob's older marker centres the map there, makes bob the current entry and fills
		// the list with bob's two rows.
		touch(activity.mapView, onMap(activity, bobs), 50);
		assertTrue(centredAt(activity, bobs));
		assertEquals(BOB, LocationProvider.getSetting(app, "cur_entry"));
		ListView list = listPanel(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(first, LocMngActivity.selectedEntryId);
		// The expected prefix is matched exactly, inner spacing included.
		assertTrue(((Button) activity.findViewById(R.id.btn_entry)).getText().toString().startsWith("bob : none   2/ 2"));

		// A long press on the _self marker; for own rows the item menu holds remove only.
		touch(activity.mapView, onMap(activity, point("35.7095", "139.8095")), 1000);
		AlertDialog menu = latestDialog();
		assertTrue(menu.isShowing());
		assertArrayEquals(new CharSequence[] { activity.getString(R.string.txt_remove) }, shadowOf(menu).getItems());
	}

	// Markers > select opens the display dialog; by hand, the chosen count and date apply.
	@Test
	public void manualModeShowsTheChosenCountOfTheChosenDate() {
		LocationProvider.insertAccount(app, "bob", BOB, true, true);
		rowOfYesterday(BOB, "bob", "35.7100", "139.8115");
		rowOfYesterday(BOB, "bob", "35.7105", "139.8110");
		// Two rows of yesterday and one of today: manual mode with count 1 on yesterday must keep
		// only the later of yesterday's two.
		row(BOB, "bob", "35.7110", "139.8100");
		LocMngActivity activity = AppTestSupport.startAgreed();

		clickMenuChild(activity, 1, 0); // Markers > select
		AlertDialog display = latestDialog();
		select(display, R.id.spinner_mode, MANUAL);
		Spinner count = (Spinner) display.findViewById(R.id.spinner_num);
		Spinner date = (Spinner) display.findViewById(R.id.spinner_date);
		assertEquals(View.VISIBLE, count.getVisibility());
		// Item 1 of the count spinner is "1", which is stored as disp_num.
		assertEquals("1", count.getAdapter().getItem(1));
		select(display, R.id.spinner_num, 1);
		assertEquals(yesterday(), date.getAdapter().getItem(2)); // none, today, yesterday
		select(display, R.id.spinner_date, 2);
		chooseAccount(display, "bob");
		press(display, DialogInterface.BUTTON_POSITIVE);

		assertEquals("manual", LocationProvider.getSetting(app, "disp_mode"));
		assertEquals("1", LocationProvider.getSetting(app, "disp_num"));
		assertEquals(yesterday(), LocationProvider.getSetting(app, "cur_date"));
		assertEquals(1, markers(activity, BOB));
		assertEquals(1, listPanel(activity).getAdapter().getCount());
		// The second of yesterday's rows, inserted after the first, is the one kept and centred
		// on.
		assertTrue(centredAt(activity, point("35.7105", "139.8110")));
	}

	// CMD_LONG_TAP (and an expired CLICK alarm) open the add-entry dialog; the name is
	// stored as a "user1" row at the map centre.
	@Test
	public void pointByHandIsStoredAtTheMapCentre() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		// A known centre, so the stored row's latitude and longitude strings can be compared
		// exactly.
		activity.mapView.getController().setCenter(point("35.681236", "139.767125"));

		Intent longTap = new Intent("com.appspot.locmnglite.UPDATE_UI");
		longTap.putExtra("CMD", "CMD_LONG_TAP");
		// UPDATE_UI broadcasts carry their command in the CMD extra; CMD_LONG_TAP asks for the
		// add-entry dialog.
		activity.sendBroadcast(longTap);
		idle();
		AlertDialog add = latestDialog();
		assertEquals("add entry", shadowOf(add).getTitle().toString());
		((EditText) add.findViewById(R.id.edit_name)).setText(" picnic ");
		press(add, DialogInterface.BUTTON_POSITIVE);

		Cursor c = LocationProvider.queryLocationHistory(app, new String[] { "name", "latitude", "longitude" },
			"entry = ?", new String[] { "user1" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("picnic", c.getString(0));
		assertEquals("35.681236", c.getString(1));
		assertEquals("139.767125", c.getString(2));
		c.close();
		assertFalse(add.isShowing());
		// The new row becomes the current entry, and the list shows just that row.
		assertEquals("user1", LocationProvider.getSetting(app, "cur_entry"));
		assertEquals(1, listPanel(activity).getAdapter().getCount());

		Intent alarm = new Intent("com.appspot.locmnglite.UPDATE_UI");
		// An expired alarm whose PARAM is CLICK opens a fresh add-entry dialog, not the one
		// already dismissed.
		alarm.putExtra("CMD", "ALARM_EXPIRED_IND");
		alarm.putExtra("PARAM", "CLICK");
		activity.sendBroadcast(alarm);
		idle();
		assertTrue(latestDialog() != add && latestDialog().isShowing());
		assertEquals("add entry", shadowOf(latestDialog()).getTitle().toString());
	}
}
