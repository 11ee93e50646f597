package com.appspot.locmnglite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single entry point for the app to get location data. Provides many static
 * utility methods to get the various lists of contants such as accounts,
 * config settings and location history.
 * 
 */
public class LocationProvider extends ContentProvider {

	private LocationDatabaseHelper dbHelper = null;

	/**
	 * Odd codes address a whole table and even codes a single row. The "#" patterns match only a
	 * numeric segment, so get(1) on those URIs is always the digits of the row id.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "locations", 1);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "locations/#", 2);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "accounts", 3);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "accounts/#", 4);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "configs", 5);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "configs/#", 6);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "locationviews", 7);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "locationviews/#", 8);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "lochistory", 9);
		uriMatcher.addURI("com.appspot.locmnglite.locationprovider", "lochistory/#", 10);
	}

	/**
	 * Query the accounts table.
	 * @param context
	 *            app context
	 * @param projection
	 *            list of column names
	 * @param selection
	 *            selection cluase
	 * @param selectionArgs
	 *            clause values
	 * @param sortOrder
	 *            order by this column name
	 * @return
	 */
	static Cursor queryAccounts(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		return cr.query(AccountsColumns.ACCOUNTS_URI, projection, selection,
				selectionArgs, sortOrder);
	}

	/**
	 * Gets the config setting name value pair.
	 * 
	 * @param context
	 *            application context
	 * @param name
	 *            name of the config setting
	 * @return String value of the config setting
	 */
	static String getSetting(Context context, String name) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ConfigColumns.CONTENT_URI, new String[] { "value" }, "name = ?", new String[] { name }, null);

		// "none" stands for a missing setting whether the query returns no cursor, no row, or a
		// null value. With several rows for the name, the first row wins.
		if (cursor == null) {
			return "none";
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return "none";
		}

		cursor.moveToFirst();
		String setting = cursor.getString(0);
		setting = (setting != null) ? setting : "none";

		cursor.close();

		return setting;
	}

	/**
	 * Gets string at the given key of the hash map. If the key does not exist
	 * or the value contained in the map is null then return none.
	 * 
	 * @param map
	 *            input map from which to get the value
	 * @param key
	 *            key whose value needs to be looked up
	 * @return The String value of the key or none if the value is null.
	 */
	private static String getValueOrNone(HashMap map, String key) {
		// An absent key and a null value both map to "none". A non-String value makes the cast
		// throw ClassCastException.
		String value = (String) map.get(key);
		return (value == null) ? "none" : value;
	}

	/**
	 * Get all the accounts in the database.
	 * 
	 * @param context
	 *            application context
	 * @return List of maps containing account information with each map
	 *         representing a single account. The key of the map is the table
	 *         column name and value is the table column value.
	 */
	static List getAccounts(Context context) {
		// The result is null when the query returns no cursor, and an empty list when there are no
		// accounts.
		List list = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, null, null, null, "name ASC");

		if (cursor != null) {
			list = cursorToMaps(cursor);
			cursor.close();
		}

		return list;
	}

	/**
	 * Converts a cursor to a list of maps.
	 * 
	 * @param cursor
	 *            a cursor object to convert
	 * @return a list of maps with each map representing a single row of the
	 *         cursor. The key of the map is the column name and the value is
	 *         the column value.
	 */
	private static List cursorToMaps(Cursor cursor) {
		List list = new ArrayList();
		String[] columns = cursor.getColumnNames();

		Map map = null;
		// Every column is read with getString, so numeric values come back as text and SQL NULL
		// becomes a null map value.
		for (int i = 0; i < cursor.getCount(); i++) {
			map = new HashMap();
			cursor.moveToPosition(i);

			for (String name : columns) {
				int colIndex = cursor.getColumnIndex(name);
				map.put(name, cursor.getString(colIndex));
			}
			list.add(map);
		}

		return list;
	}

	/**
	 * Delete data for an account from the database.
	 * 
	 * @param context
	 *            application context
	 * @param id
	 *            account id in the db
	 */
	static void deleteAccount(Context context, int id) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(AccountsColumns.ACCOUNTS_URI, id);
		cr.delete(uri, null, null);
	}

	/**
	 * Update the account for display columns that would appear in the account
	 * menu.
	 * @param context
	 * 				current context of the application
	 * @param id
	 * 				selected account id
	 * @param displayFlag
	 * 				flag to indicate if the account should be displayed in the menu
	 */
	static void updateAccountDisplay(Context context, int id, String displayFlag) {		
                
		// This writes to the database directly rather than through the content resolver, so no
		// change notification is sent for the accounts URI. The id is an int, so concatenating it
		// into the where clause yields only digits.
		LocationDatabaseHelper dbHelper = LocationDatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		ContentValues updateMap = new ContentValues();
		updateMap.put("display", displayFlag);

		db.update("account_table", updateMap, "_id = " + id, null);
	}

	/**
	 * Update account information.
	 * 
	 * @param context
	 *            application context
	 * @param id
	 *            account record id in the db
	 * @param name
	 *            account name
	 * @param account
	 *            account used for authentication
	 * @param locationAllowed
	 *            enable first form of location sharing
	 * @param messageAllowed
	 *            enable second form of location sharing
	 */
	static void updateAccount(Context context, int id, String name, String account,
			Boolean locationAllowed, Boolean messageAllowed) {

		// Like updateAccountDisplay, this updates through the database directly, and the status
		// uses the same two-character encoding as insertAccount.
		LocationDatabaseHelper dbHelper = LocationDatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String status = "";
		// Status is two characters, location flag then message flag, each "e" for enabled or "d" for
		// disabled. For example, locationAllowed true and messageAllowed false give "ed".
		status += ((locationAllowed.booleanValue()) ? "e" : "d");
		status += ((messageAllowed.booleanValue()) ? "e" : "d");

		ContentValues updateMap = new ContentValues();
		updateMap.put("name", name);
		updateMap.put("account", account);
		updateMap.put("status", status);

		db.update("account_table", updateMap, "_id = " + id, null);
	}

	/**
	 * Save the config name and value to the database.
	 * 
	 * @param context
	 *            application context
	 * @param name
	 *            unique config name/key
	 * @param value
	 *            corresponding value
	 */
	static void putSetting(Context context, String name, String value) {
		ContentResolver cr = context.getContentResolver();
		ContentValues updateMap = new ContentValues();
		updateMap.put("value", value);
		
		// This is an upsert keyed by name. The update runs first, and only when no row matched is
		// a new row inserted, so writes through this method keep one row per name. The name column
		// is added only for the insert, since the update already selects by it.
		int updated = cr.update(ConfigColumns.CONTENT_URI, updateMap, "name = ?", 
				new String[] {name});

		if (updated == 0) {
			updateMap.put("name", name);
			cr.insert(ConfigColumns.CONTENT_URI, updateMap);
		}
	}

	/**
	 * Insert account information into the db.
	 * 
	 * @param context
	 *            application context
	 * @param name
	 *            account name
	 * @param account
	 *            account used for authentication
	 * @param locationAllowed
	 *            enable first form of location sharing
	 * @param messageAllowed
	 *            enable second form of location sharing
	 */
	static void insertAccount(Context context, String name, String account,
			Boolean locationAllowed, Boolean messageAllowed) {
		final ContentResolver cr = context.getContentResolver();
		String status = "";
		status += ((locationAllowed.booleanValue()) ? "e" : "d");
		status += ((messageAllowed.booleanValue()) ? "e" : "d");

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("account", account);
		values.put("status", status);
		// New accounts start with display set to "enable", the only value isAccountDisplayEnabled
		// treats as true.
		values.put("display", "enable");

		cr.insert(AccountsColumns.ACCOUNTS_URI, values);
	}
	
	/**
	 * Save location history to the db. 
	 * 
	 * @param context application context
	 * @param historyMap Map containing location history values to be saved.
	 */
	static void saveLocationHistory(Context context, HashMap historyMap) {
		// The DISTINCT in the projection yields each stored date once, sorted ascending so the
		// oldest date comes first. SQLite names the result column "date", which the lookup below
		// relies on.
		Cursor cursor = queryLocationHistory(context, new String[] { "distinct date" }, null, null, " date asc");
		int dateColumnIndex = cursor.getColumnIndexOrThrow("date");
		// The count starts at 1 for today, because the row inserted at the end always carries
		// today's date. Each stored date other than today adds one.
		int dateCount = 1;
		String currentDate = AppUtil.currentDate();

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String dateStr = cursor.getString(dateColumnIndex);

			if (!dateStr.equals(currentDate)) {
				dateCount++;
			}
		}

		// While more than 3 dates are counted, rows of one of the oldest dates in the ascending
		// cursor are deleted, position dateCount - 4 down to 0. For example, stored dates d1, d2, d3
		// plus today give a count of 4, so every row dated d1 is removed and the count drops to 3.
		while (true) {
			if (dateCount <= 3) {
				break;
			}

			cursor.moveToPosition(dateCount - 4);
			String removeDate = cursor.getString(dateColumnIndex);
			context.getContentResolver().delete(LocationContract.CONTENT_URI, "date = ?", new String[] { removeDate });
			dateCount--;
		}

		cursor.close();

		// The date is read again here so the per-entry query and the insert use the date current
		// at this point.
		currentDate = AppUtil.currentDate();
		String entry = getValueOrNone(historyMap, "entry");
		cursor = queryLocationHistory(context, new String[] { "_id", "time" },
				"entry = ? and date = ?", 
				new String[] { entry, currentDate}, 
				" time asc");

		// For an entry that already has 10 rows or more today, the oldest by time are deleted down
		// to 9 before the insert. The entry then again holds 10 rows for the day. With 9 rows or
		// fewer, nothing is deleted.
		for (int j = cursor.getCount(); j >= 10; j--) {
			cursor.moveToPosition(j - 10);

			int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			deleteLocationHistory(context, id);
		}

		cursor.close();
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("gps_time", getValueOrNone(historyMap, "gps_time"));
		values.put("provider", getValueOrNone(historyMap, "provider"));
		values.put("date", AppUtil.currentDate());
		// The time is stored as a string of epoch milliseconds, and the query above orders by it.
		values.put("time", String.valueOf(System.currentTimeMillis()));
		values.put("entry", getValueOrNone(historyMap, "entry"));
		values.put("name", getValueOrNone(historyMap, "name"));
		values.put("latitude", getValueOrNone(historyMap, "latitude"));
		values.put("longitude", getValueOrNone(historyMap, "longitude"));
		values.put("accuracy", getValueOrNone(historyMap, "accuracy"));
		values.put("status", getValueOrNone(historyMap, "status"));
		values.put("req_snd_time", getValueOrNone(historyMap, "req_snd_time"));
		values.put("req_rcv_time", getValueOrNone(historyMap, "req_rcv_time"));
		values.put("res_snd_time", getValueOrNone(historyMap, "res_snd_time"));
		values.put("res_rcv_time", getValueOrNone(historyMap, "res_rcv_time"));
		values.put("gps_req_time", getValueOrNone(historyMap, "gps_req_time"));
		values.put("gps_res_time", getValueOrNone(historyMap, "gps_res_time"));
		values.put("altitude", getValueOrNone(historyMap, "altitude"));
		values.put("speed", getValueOrNone(historyMap, "speed"));
		values.put("bearing", getValueOrNone(historyMap, "bearing"));
		values.put("message", getValueOrNone(historyMap, "message"));
		cr.insert(LocationContract.CONTENT_URI, values);
	}
	
	/**
	 * Query the location_table.
	 * @param context application context
	 * @param projection list of column names
	 * @param selection selection cluase 
	 * @param selectionArgs clause values
	 * @param sortOrder order by this column name
	 * @return
	 */
	static Cursor queryLocationHistory(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		return cr.query(LocationContract.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * Given an account name, get the value for the location flag.
	 * A value of enable or e for the status indicates that the location flag is.
	 * enabled. Disabled otherwise. 
	 * 
	 * @param context
	 *            application context
	 * @param name
	 *            account name
	 * @return the value of the enabled flag
	 */
	static Boolean isLocationAllowed(Context context, String name) {
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, 
				new String[] { "status" }, "name = ?", new String[] { name }, null);

		if (cursor == null) {
			return false;
		}

		// The result is false when there is no cursor or when the name matches no account or more
		// than one.
		if (cursor.getCount() != 1) {
			cursor.close();
			return false;
		}

		cursor.moveToFirst();
		String status = cursor.getString(0);
		Boolean locationAllowed = false;

		// The status counts as enabled when it is the full word "enable" or its first character is
		// 'e'. For example, "ed" is enabled here and disabled for the message flag.
		if (status.equals("enable") || status.charAt(0) == 'e') {
			locationAllowed = true;
		}

		cursor.close();
		return locationAllowed;
	}

	/**
	 * Get accounts from the db that have the location flag enabled.
	 * 
	 * @param context
	 *            application context
	 * @return List of accounts which have the location flag enabled
	 */
	static List getLocationAllowedAccounts(Context context) {
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, 
				new String[] { "account", "status" }, null, null, null);
		String status = null;

		List list = new ArrayList();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			status = cursor.getString(1);
			if (status.equals("enable") || status.charAt(0) == 'e') {
				list.add(cursor.getString(0));
			}
		}

		cursor.close();
		return list;
	}
	
	/**
	 * Given a record id of the account, get the information of the account. 
	 * @param context application context
	 * @param id account record id.
	 * @return Map of the account information
	 */
	static HashMap<String,String> getAccountById(Context context, int id) {
		Map map = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(AccountsColumns.ACCOUNTS_URI, id);
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (cursor != null) {
			// The map stays null unless the id matches exactly one row.
			if (cursor.getCount() != 1) {
				cursor.close();
			} else {
				map = cursorToMap(cursor);
				cursor.close();
			}
		}
		
		return (HashMap<String,String>) map;
	}

	/**
	 * Converts a cursor with one row to a map.
	 * @param cursor containing one row
	 * @return Map representing the row of the cursor
	 */
	private static Map cursorToMap(Cursor cursor) {
		Map map = new HashMap();
		Map locMap = null;
		String[] columns = cursor.getColumnNames();

		// The result is null unless the cursor has exactly one row, and the partly built map is
		// then discarded.
		if (cursor.getCount() != 1) {
			locMap = null;
		}  else {
			cursor.moveToFirst();

			for (String name : columns) {
				int colIndex = cursor.getColumnIndex(name);
				map.put(name, cursor.getString(colIndex));
			}

			locMap = map;
		}
		
		return locMap;
	}
	
	/**
	 * Given an account name - get the value for the message flag. 
	 * message flag is enabled if the status is enable or the character e.
	 * @param context application context
	 * @param name name of the account
	 * @return the value of the message flag
	 */
	static Boolean isMessageAllowed(Context context, String name) {
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, 
				new String[] { "status" }, "name = ?", new String[] { name }, null);

		if (cursor == null) {
			return false;
		}

		if (cursor.getCount() != 1) {
			cursor.close();
			return false;
		}

		cursor.moveToFirst();
		String status = cursor.getString(0);
		Boolean messageAllowed = false;

		// The message flag is read from the second character of the status. For example, "de" gives
		// true and "ed" gives false.
		if (status.equals("enable") || status.charAt(1) == 'e') {
			messageAllowed = true;
		}

		cursor.close();
		return messageAllowed;
	}
	
	/**
	 * Gets the accounts which have their location flag enabled. 
	 * @param context application context
	 * @return List of account maps with their location flag enabled
	 */
	static List getLocationAllowedAccountList(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, null, null, null, "name ASC");
		List accList = null;

		if (cursor != null) {
			accList = cursorToMaps(cursor);
			cursor.close();
			String status = null;
			List tmpList = accList;
				
			for (int i = 0; i < tmpList.size(); i++) {
				status = (String)((Map)tmpList.get(i)).get("status");

				// After remove(i) the next element shifts into index i, so i is stepped back to
				// avoid skipping it. tmpList is the same list object as accList, not a copy.
				if (!status.equals("enable") && status.charAt(0) != 'e') 	{
					accList.remove(i);
					i--;
				}
			}
		}

		return accList;
	}
	
	/**
	 * Gets the location information at the given record of the location
	 * history db.
	 * 
	 * @param context
	 *            application context
	 * @param locId
	 *            record id in the location db table
	 * @return Map of location information for one location history record
	 */
	static Map getLocationHistoryById(Context context, int locId) {
		Map map = null;	
		Cursor cursor = queryLocationHistory(context, null, "_id = ? ",
				new String[] { String.valueOf(locId) }, null);

		if (cursor != null) {
			// The map stays null unless exactly one row has this id. The id is passed as a bound
			// argument.
			if (cursor.getCount() != 1) {
				cursor.close();
			} else {
				map = cursorToMap(cursor);
				cursor.close();
			}
		}
		
		return map;
	}
	
	/**
	 * Given a account name - get the record id of the account.
	 * @param context application context
	 * @param name account name.
	 * @return the record id of the db account record
	 */
	static int getIdByName(Context context, String name) {
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, new String[] { "_id" }, 
		"name = ?", new String[] { name }, null);
		final int dbId;

		// The result is -1 when there is no cursor or no account has this name. With several
		// matches, the first row's id is used.
		if (cursor == null) {
			dbId = -1;
		} else if (cursor.getCount() == 0) {
			cursor.close();
			dbId = -1;
		} else {		
			cursor.moveToFirst();
			// The id is read as text and parsed, which works because _id holds an integer.
			dbId = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}

		return dbId;
	}
	
	/**
	 * Get accounts which have the message flag enabled.
	 * @param context application context 
	 * @return List of accounts with message flag enabled
	 */
	static List getMessageAllowedAccountNames(Context context) {
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, 
				new String[] { "account", "status" }, null, null, null);
		String status = null;

		List list = new ArrayList();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			status = cursor.getString(1);
			if (status.equals("enable") || status.charAt(1) == 'e') {
				list.add(cursor.getString(0));
			}
		}

		cursor.close();
		return list;
	}
	
	/**
	 * Deletes a single location record from the location db.
	 * @param context application context
	 * @param id record id of the location
	 */
	static void deleteLocationHistory(Context context, int id) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(LocationContract.CONTENT_URI, id);
		cr.delete(uri, null, null);
	}
	
	/**
	 * Given a account - get the db record id of the account.
	 * @param context application context
	 * @param account account name used for authentication.
	 * @return the account id
	 */
	static int getIdByAccount(Context context, String account) {
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, new String[] { "_id" },
				"account = ?", new String[] { account }, null);
		final int dbId;

		// The result is -1 when there is no cursor or no account matches. With several matches,
		// the first row's id is returned.
		if (cursor == null) {
			dbId = -1;
		} else if (cursor.getCount() == 0) {
			cursor.close();
			dbId = -1;
		} else {
			cursor.moveToFirst();
			dbId = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}

		return dbId;
	}
	
	/**
	 * Get a list of accounts that have the message flag enabled.
	 * @param context application context 
	 * @return List of accounts with the message flag enabled.
	 */
	static List getMessageAllowedAccounts(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, null, null, null, "name ASC");
		List accList = null;

		if (cursor != null) {
			accList = cursorToMaps(cursor);
			cursor.close();

			String status = null;
			List tmpList = accList;

			for (int j = 0; j < tmpList.size(); j++) {
				status = (String)((Map)tmpList.get(j)).get("status");
                
				// As in getLocationAllowedAccountList, j is stepped back after a removal so the
				// shifted element is still checked, with the second status character tested
				// instead of the first.
				if (!status.equals("enable") && status.charAt(1) != 'e') {
					accList.remove(j);
					j--;
				}
			}
		}

		return accList;
	}
	
	/**
	 * Check if the display flag for the account is enabled.
	 * @param context application context
	 * @param account account used for authentication
	 * @return true if account display flag is true, false otherwise
	 */
	static Boolean isAccountDisplayEnabled(Context context, String account) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, 
				new String[] { "display" }, "account = ?", new String[] { account }, null);
		Boolean displayFlag = false;
		
		if (cursor == null) {
			displayFlag = false;
		} else {
			cursor.moveToFirst();

			// The flag stays false unless the account matches exactly one row.
			if (cursor.getCount() == 1) {
				String display = cursor.getString(0);

				// Display must equal "enable" exactly. Unlike status, a value starting with 'e' is
				// not accepted.
				if (display.equals("enable")) {
					displayFlag = true;
				}
			}

			cursor.close();
		}

		return displayFlag;
	}
	
	/**
	 * Given the account name, get the account used for
	 * authentication.
	 * @param context application context 
	 * @param name account name
	 * @return account used for authentication.
	 */
	static String getAccountByName(Context context, String name) {
		final ContentResolver cr = context.getContentResolver();
		String account = null;
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, new String[] { "account" }, 
				"name = ?", new String[] { name }, null);

		// The result is null unless exactly one account has this name.
		if (cursor.getCount() != 1) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			account = cursor.getString(0);
			cursor.close();
		}

		return account;
	}
	

	/**
	 * Returns the whole account row as a column-to-value map, or null unless exactly one account
	 * has this name.
	 */
	static Map getAccountMapByName(Context context, String name) {
		final ContentResolver cr = context.getContentResolver();
		Map account = null;
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, null, 
				"name = ?", new String[] { name }, null);

		if (cursor.getCount() != 1) {
			cursor.close();
		} else {
			account = cursorToMap(cursor);
			cursor.close();
		}

		return account;
	}

	/**
	 * Gets the account name associated with the account used for authentication.
	 * @param context application context
	 * @param account account used for authentication
	 * @return the account name
	 */
	static String getNameByAccount(Context context, String account) {
		ContentResolver cr = context.getContentResolver();
		String name = null;
		Cursor cursor = cr.query(AccountsColumns.ACCOUNTS_URI, new String[] { "name" },
				"account = ?", new String[] { account }, null);

		// The result is null unless exactly one account uses this authentication account.
		if (cursor.getCount() != 1) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			name = cursor.getString(0);
			cursor.close();
		}
		
		return name;
	}
	
	/**
	 * Deletes all location history records of the given entry.
	 * 
	 * @param context
	 *            application context
	 * @param accountEntry
	 *            account for which records will be deleted from the db
	 */
	static void deleteLocationHistoryByEntry(Context context, String accountEntry) {
		final ContentResolver cr = context.getContentResolver();
		cr.delete(LocationContract.CONTENT_URI, "entry = ?", new String[] { accountEntry });
	}	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String primaryKey = null;
		String whereCondition = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("location_table", selection, selectionArgs);
			break;
		case 2:
			primaryKey = uri.getPathSegments().get(1);
			// The id restricts the delete, and a caller's selection is ANDed on in parentheses so
			// an OR inside it cannot widen the match beyond that row. For example, accounts/5 with
			// "name = ?" becomes "_id=5 AND (name = ?)". The selectionArgs bind only to
			// placeholders in the caller's selection.
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.delete("location_table", whereCondition, selectionArgs);
			break;
		case 3:
			count = db.delete("account_table", selection, selectionArgs);
			break;
		case 4:
			primaryKey = uri.getPathSegments().get(1);
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.delete("account_table", whereCondition, selectionArgs);
			break;
		case 5:
			count = db.delete("config_table", selection, selectionArgs);
			break;
		case 6:
			primaryKey = uri.getPathSegments().get(1);
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.delete("config_table", whereCondition, selectionArgs);
			break;
		case 9:
			count = db.delete("lochistory_table", selection, selectionArgs);
			break;
		case 10:
			primaryKey = uri.getPathSegments().get(1);
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.delete("lochistory_table", whereCondition, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the given URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		// Only the two location URIs have a MIME type, and every other URI throws, including those
		// that query, insert and delete accept.
		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.locmng.locations";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.locmng.locations";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		long rowId = 0;
		Uri rowUri = null;
		String table = null;

		switch (uriMatcher.match(uri)) {
		case 1:
			table = "location_table";
			break;
		case 3:
			table = "account_table";
			break;
		case 5:
			table = "config_table";
			break;
		case 9:
			table = "lochistory_table";
			break;
		// Inserts go only to the collection URIs, and item and view URIs throw.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		rowId = db.insert(table, null, contentValues);

		// SQLiteDatabase.insert returns -1 on failure, so any non-positive id becomes an
		// SQLException. Otherwise the caller gets the row URI, for example accounts/7 for row id
		// 7.
		if (rowId > 0) {
			rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}

		return rowUri;
	}

	@Override
	public boolean onCreate() {		
		// Returning true tells the framework the provider loaded.
		dbHelper = LocationDatabaseHelper.getInstance(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder sqliteBuilder = new SQLiteQueryBuilder();
		// A default table is set first, but every matched case sets its own table and an unmatched
		// URI throws.
		sqliteBuilder.setTables("location_table");

		switch (uriMatcher.match(uri)) {
		case 1:
			sqliteBuilder.setTables("location_table");
			break;
		case 2:
			sqliteBuilder.setTables("location_table");
			// appendWhere adds the row id to the WHERE clause, and the query builder ANDs it with
			// the caller's selection.
			sqliteBuilder.appendWhere("_id="+uri.getPathSegments().get(1));
			break;
		case 3:
			sqliteBuilder.setTables("account_table");
			break;
		case 4:
			sqliteBuilder.setTables("account_table");
			sqliteBuilder.appendWhere("_id="+uri.getPathSegments().get(1));
			break;
		case 5:
			sqliteBuilder.setTables("config_table");
			break;
		case 6:
			sqliteBuilder.setTables("config_table");
			sqliteBuilder.appendWhere("_id="+uri.getPathSegments().get(1));
			break;
		case 7:
			sqliteBuilder.setTables("location_view");
			break;
		case 8:
			sqliteBuilder.setTables("location_view");
			sqliteBuilder.appendWhere("_id="+uri.getPathSegments().get(1));
			break;
		case 9:
			sqliteBuilder.setTables("lochistory_table");
			break;
		case 10:
			sqliteBuilder.setTables("lochistory_table");
			sqliteBuilder.appendWhere("_id="+uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = sqliteBuilder.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);

		// Registering the URI lets this cursor be told of the notifyChange calls made by insert,
		// update and delete on the same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int count = 0;
		String primaryKey = null;
		String whereCondition = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("location_table", values, selection, selectionArgs);
			break;
		case 2:
			primaryKey = uri.getPathSegments().get(1);
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.update("location_table", values, whereCondition, selectionArgs);
			break;
		case 3:
			count = db.update("account_table", values, selection, selectionArgs);
			break;
		case 4:
			primaryKey = uri.getPathSegments().get(1);
			// As in delete, the row id and any caller selection are ANDed, with the selection kept
			// in parentheses.
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.update("account_table", values, whereCondition, selectionArgs);
			break;
		case 5:
			count = db.update("config_table", values, selection, selectionArgs);
			break;
		case 6:
			primaryKey = uri.getPathSegments().get(1);
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.update("config_table", values, whereCondition, selectionArgs);
			break;
		case 9:
			count = db.update("lochistory_table", values, selection, selectionArgs);
			break;
		case 10:
			primaryKey = uri.getPathSegments().get(1);
			whereCondition = BaseColumns._ID+"="+primaryKey
					+(!TextUtils.isEmpty(selection)?" AND ("+selection+')':"");

			count = db.update("lochistory_table", values, whereCondition, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the given URI are notified whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	};
}
