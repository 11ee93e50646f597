/*
 * Uses LocationProvider the way a client would, through the application ContentResolver and the
 * authority com.appspot.locmnglite.locationprovider. The tests cover insert, read by id, and
 * update and delete by id or by selection for four tables. They also cover MIME types, rejected
 * URIs and the pruning that saveLocationHistory does. Each test starts from freshProcess, so row
 * counts depend only on what that test inserted. read and count open a cursor on every call and
 * close it in finally.
 */
package com.appspot.locmnglite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location data provider as another app (or the app itself) uses it through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
	/**
	 * Authority with a trailing slash; uri() appends a table name, or a table name with "/" and an
	 * id.
	 */
	private static final String BASE = "content://com.appspot.locmnglite.locationprovider/";

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void insertedRowsAreReadBackByTheirUriInEveryTable() {
		Uri location = resolver.insert(uri("locations"), values("entry", "ann@mail.example", "latitude", "35.1"));
		Uri account = resolver.insert(uri("accounts"), values("name", "Ann", "account", "ann@mail.example"));
		Uri config = resolver.insert(uri("configs"), values("name", "sound", "value", "off"));
		Uri history = resolver.insert(uri("lochistory"), values("entry", "ann@mail.example", "proc_status", "done"));

		// Insert returns the collection URI with the new row id appended.
		assertEquals(uri("locations/" + ContentUris.parseId(location)), location);
		assertEquals("35.1", read(location, "latitude"));
		// locationviews/<id> reads the same row as locations/<id>, using the same id.
		assertEquals("35.1", read(uri("locationviews/" + ContentUris.parseId(location)), "latitude"));
		assertEquals("ann@mail.example", read(account, "account"));
		assertEquals("off", read(config, "value"));
		assertEquals("done", read(history, "proc_status"));
		// getSetting reads the value of the configs row whose name is "sound".
		assertEquals("off", LocationProvider.getSetting(RuntimeEnvironment.getApplication(), "sound"));
		// the collection answers with the caller's selection
		assertEquals(1, count(uri("accounts"), "account = ?", "ann@mail.example"));
	}

	@Test
	public void updateAndDeleteByIdTouchOnlyThatRowAndCollectionsBySelection() {
		String[][] tables = { { "locations", "entry" }, { "accounts", "name" }, { "configs", "name" }, { "lochistory", "entry" } };
		for (String[] table : tables) {
			Uri base = uri(table[0]);
			String column = table[1];
			Uri first = resolver.insert(base, values(column, "x1"));
			Uri second = resolver.insert(base, values(column, "x2"));

			// an id form with a selection matches only when both hold
			assertEquals(table[0], 0, resolver.update(second, values(column, "y"), column + " = ?", new String[] { "x1" }));
			// With an id URI and a selection, a row is changed only if it has that id and also
			// matches: the second row does not hold "x1", so 0, and the first row does, so 1.
			assertEquals(table[0], 1, resolver.update(first, values(column, "y"), column + " = ?", new String[] { "x1" }));
			assertEquals(table[0], 1, resolver.delete(first, null, null));
			// After the first row is deleted, no row holds "y" any more.
			assertEquals(table[0], 0, count(base, column + " = ?", "y"));
			// A collection URI with a selection changes every match; here only the second row
			// holds "x2".
			assertEquals(table[0], 1, resolver.update(base, values(column, "z"), column + " = ?", new String[] { "x2" }));
			assertEquals(table[0], "z", read(second, column));
			assertEquals(table[0], 1, resolver.delete(base, column + " = ?", new String[] { "z" }));
			// With a null selection, count sends no arguments and asks for the whole row.
			assertEquals(table[0], 0, count(second, null));
		}
	}

	@Test
	public void typesAndUnknownUris() {
		// The collection URI gives the dir type and an id URI gives the item type.
		assertEquals("vnd.android.cursor.dir/vnd.locmng.locations", resolver.getType(uri("locations")));
		assertEquals("vnd.android.cursor.item/vnd.locmng.locations", resolver.getType(uri("locations/3")));
		Uri unknown = uri("friends");
		// "friends" matches no known path, so query, update and delete all throw.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values("name", "a"), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		// only the location tables have a type (Robolectric's resolver hands the provider's exception on)
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(uri("accounts")));
		// rows are inserted only into a table, views are read only
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri("accounts/1"), values("name", "a")));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri("locationviews"), null, null));
	}

	@Test
	public void historyKeepsTheNewestThreeDates() {
		// Four separate past dates, each with a row for ann.
		for (String date : new String[] { "2000-01-01", "2000-01-02", "2000-01-03", "2000-01-04" }) {
			resolver.insert(LocationContract.CONTENT_URI, values("entry", "ann@mail.example", "date", date, "time", "1"));
		}

		// Adds bob's fix dated today. Pruning then keeps the three newest dates: 2000-01-01 and
		// 2000-01-02 go, and 2000-01-03, 2000-01-04 and today stay.
		LocationProvider.saveLocationHistory(RuntimeEnvironment.getApplication(), fix("bob@mail.example"));

		List<String> dates = new ArrayList<>();
		// "distinct date" is passed as a projection column, so each date comes back once, oldest
		// first.
		Cursor cursor = resolver.query(LocationContract.CONTENT_URI, new String[] { "distinct date" }, null, null, "date asc");
		while (cursor.moveToNext()) {
			dates.add(cursor.getString(0));
		}
		cursor.close();
		assertEquals(List.of("2000-01-03", "2000-01-04", AppUtil.currentDate()), dates);
	}

	@Test
	public void historyKeepsTenRowsPerEntryPerDay() {
		String today = AppUtil.currentDate();
		long start = System.currentTimeMillis() - 60000;
		for (int i = 0; i < 12; i++) {
			resolver.insert(LocationContract.CONTENT_URI, values("entry", "ann@mail.example", "date", today, "time", String.valueOf(start + i)));
		}
		resolver.insert(LocationContract.CONTENT_URI, values("entry", "bob@mail.example", "date", today, "time", String.valueOf(start)));

		// Ann has 12 rows plus the new fix, 13 in all, cut to 10, so the rows at start, start + 1
		// and start + 2 go. Bob's single row is untouched because the limit counts each entry
		// separately.
		LocationProvider.saveLocationHistory(RuntimeEnvironment.getApplication(), fix("ann@mail.example"));

		assertEquals(10, count(LocationContract.CONTENT_URI, "entry = ?", "ann@mail.example"));
		// the three oldest went, the rows from start + 3 on and the new fix stay
		assertEquals(0, count(LocationContract.CONTENT_URI, "entry = ? and time < ?", "ann@mail.example", String.valueOf(start + 3)));
		assertEquals(1, count(LocationContract.CONTENT_URI, "entry = ? and latitude = ?", "ann@mail.example", "35.5"));
		assertEquals(1, count(LocationContract.CONTENT_URI, "entry = ?", "bob@mail.example"));
	}

	private static Uri uri(String path) {
		return Uri.parse(BASE + path);
	}

	/**
	 * Arguments alternate between column and value; an odd count throws at pairs[i + 1].
	 */
	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/**
	 * A location keyed by column name, in the form saveLocationHistory takes.
	 */
	private static HashMap<String, String> fix(String entry) {
		HashMap<String, String> map = new HashMap<>();
		map.put("entry", entry);
		map.put("latitude", "35.5");
		map.put("longitude", "139.5");
		return map;
	}

	private String read(Uri row, String column) {
		Cursor cursor = resolver.query(row, new String[] { column }, null, null, null);
		try {
			// The row URI is the failure message, so a failing check names the row.
			assertEquals(row.toString(), 1, cursor.getCount());
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor cursor = resolver.query(uri, null, selection, selection == null ? null : args, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
