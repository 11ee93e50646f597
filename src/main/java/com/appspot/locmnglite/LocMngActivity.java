/*
 * Runs the main map screen. It draws marker overlays built from stored location history, one
 * overlay per displayed account, and shows a list of points under the map. An optional mode
 * measures distance along tapped points. Settings and history are read and written through
 * LocationProvider. Each outgoing location, ping or message request is broadcast as a SEND_MESSAGE
 * intent whose replies arrive on the UPDATE_UI action. Before such a request, scheduleAlarm posts
 * a timeout to the same UPDATE_UI action and showProgress raises a spinner, so the spinner ends on
 * the reply or on the timeout. Many static helpers take the activity as a parameter so that
 * listener, receiver and task classes can reach its private methods. onResume drives startup: the
 * license check, push registration, then either handling the pending intent's command or
 * rebuilding the overlays.
 */
package com.appspot.locmnglite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appspot.logging.CrashHandler;
import com.appspot.logging.Logger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.Projection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnDismissListener so dialogs can report dismissal here; onDismiss then removes
 * whichever dialog id was recorded last in currentDialogId.
 */
public class LocMngActivity extends MapActivity implements DialogInterface.OnDismissListener {
	/**
	 * Compile-time switch; while false, every Logger call guarded by it is skipped.
	 */
	final static Boolean debugEnabled = false;
	/**
	 * While true, onCreate installs CrashHandler as the default uncaught-exception handler for
	 * every thread of the process.
	 */
	final static Boolean crashReportEnabled = true;
	/**
	 * Static so it outlives one activity instance: startLocationService creates it on first use,
	 * and stopLocationService releases the same lock even after the activity has been recreated.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	private boolean hasVoiceRecognizer;
	/**
	 * The _id of the history row selected in the list, or -1 for none; when it is -1,
	 * initEntryOverlays derives it from the current overlay's marker index.
	 */
	static int selectedEntryId = -1;
	/**
	 * Map centre in degrees, stored by the preferences menu item just before PrefListActivity
	 * starts.
	 */
	static Double savedLatitude = 0.0;
	static Double savedLongitude = 0.0;
	/**
	 * Set by onCreateDialog and onPrepareDialog, so it always holds the id of the last dialog
	 * built or prepared; onDismiss removes exactly this id.
	 */
	private int currentDialogId;
	/**
	 * Message text shown by DIALOG_ADDRESS.
	 */
	String dialogAddress;
	
	EditText searchText; 
	Context context;
	/**
	 * Whether the progress dialog should be up; onPause dismisses the dialog but keeps this flag,
	 * so onResume can show the spinner again.
	 */
	Boolean progressShowing = false;
	/**
	 * Which adapter fills lst_sel: 1 after showEntryList (history rows keyed by _id), 2 after
	 * showPointList (GeoPoint items); updateEntryButton acts only in mode 1.
	 */
	int listMode = 0;
	/**
	 * Values of currentMode; applyCurrentMode switches on the literals 0 and 1, which match these
	 * two constants.
	 */
	private final int normalMode = 0;
	private final int extDistanceMode = 1;
	private final int maxListItems = 10;
	private final int listStep = 50;
	/**
	 * 0 for normal, 1 for the distance mode; onPause and onResume end and restart the distance
	 * mode according to this value.
	 */
	int currentMode = 0;
	boolean markerDialogShown = false;
	/**
	 * Passed as the checked item to setSingleChoiceItems, so no account starts selected in the
	 * login dialog.
	 */
	private final int noValue = -1;
	
	/**
	 * Created during field initialisation on the thread that constructs the activity, so tasks
	 * posted to it run on that thread's looper.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Marker overlays by key: extendOverlayKey for the distance route, controlOverlayKey for the
	 * control overlay, and one key per account for history markers. Every overlay in this map is
	 * also in mapView's overlay list; removeOverlays drops an overlay from both at once.
	 */
	HashMap<String, MarkerOverlay> overlayMap = new HashMap<String, MarkerOverlay>();
	String extendOverlayKey = "extend";
	String localOverlayKey = "local";
	String controlOverlayKey = "control";
	/**
	 * Map height used while the panel is open, measured once in onWindowFocusChanged; 0 means it
	 * has not been measured yet.
	 */
	private int mapHeight = 0;
	
	/**
	 * Set by openExtPanel; the back key clears it and restores the full-height map instead of
	 * leaving the screen.
	 */
	boolean extPanelOpen = false;
	LocationMapView mapView;
	
	boolean satelliteMode = false;
	/**
	 * When true, the next onResume starts the timeout and spinner and registers the device;
	 * registerWithGcm clears it.
	 */
	boolean pendingGcmRegister = false;
	/**
	 * The intent the activity was started with or last received; onResume reads its extras once
	 * and then clears it.
	 */
	private Intent pendingIntent;
	/**
	 * True while the location service runs on the user's request; onPause stops the service and
	 * clears this flag.
	 */
	Boolean trackingActive = false;
	
	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy; authReceiver may be
	 * unregistered earlier by unregisterReceiver_ADD_PROVIDER.
	 */
	private final BroadcastReceiver updateReceiver = new UpdateUiReceiver(this);
	private final BroadcastReceiver authReceiver = new AccountRegisterReceiver(this);		

	private final int stepPx = 50;
	
	/**
	 * Tap handling differs by overlay kind: overlayListener for per-account history overlays,
	 * controlOverlayListener for the control overlay, distanceOverlayListener for the distance
	 * route.
	 */
	OverlayTapListener overlayListener = new MapTapListener(this);
	private OverlayTapListener
		controlOverlayListener = new MapItemTapListener(this),
		distanceOverlayListener = new MapOverlayListener(this);
		
	/**
	 * Working copy of the marker display settings while DIALOG_DISP_MARKER is open, refreshed by
	 * createDispMarkerDialog each time the dialog is built.
	 */
	String dispEntry = null;
	String dispDate = null;
	String dispMode = null;
	String dispNum = null;
	/**
	 * Maps account _id to its display value, as loaded for the marker display dialog.
	 */
	HashMap<String, String> dispNickMap = new HashMap<String, String>();

	/**
	 * Mode 0 removes the distance overlay and hides the panel. Mode 1 removes it first, so
	 * re-entering never stacks a second distance overlay, and then builds it again. Any other
	 * value does nothing.
	 */
	static void applyCurrentMode(LocMngActivity activity) {
		if (debugEnabled)
			Logger.logError("LocMngActivity", "proc_ext_mode");
		
		switch(activity.currentMode) {
		case 0:
			activity.endDistanceMode();
			((LinearLayout)activity.findViewById(R.id.ll_ext)).setVisibility(View.GONE);
			break;
		case 1:
			activity.endDistanceMode();
			activity.initDistanceMode();
			break;
		}
	}
	
	/**
	 * Converts E6 integers to degrees (35681236 becomes 35.681236). Location.distanceBetween puts
	 * the distance in metres in results[0] and bearings in the later slots, so only the first slot
	 * is returned.
	 */
	static float getDistance(GeoPoint from, GeoPoint to) {
		float[] results = new float[3];
		Location.distanceBetween(
			from.getLatitudeE6()/1E6
			,from.getLongitudeE6()/1E6
			,to.getLatitudeE6()/1E6
			,to.getLongitudeE6()/1E6
			,results);
		return results[0];
	}
	
	static int getEntryId(LocMngActivity activity, String entry, int position) {
		return activity.findEntryId(entry, position);
	}

	/**
	 * Returns -1 when the position is negative, when the overlay has no item there, or when its
	 * _id property does not parse as an int. The entry must have an overlay, because getOverlay's
	 * result is used without a check.
	 */
	private int findEntryId(String entry, int position) {
		int ret = -1;
		if (position >= 0) {
			BaseOverlayItem item = getOverlay(entry).getOverlayItem(position);
			if (item != null) {
				try {
					ret = Integer.parseInt(item.getProperty("_id"));
				} catch(NumberFormatException e) { }
			}
		}
		return ret;
	}
	
	// returns the point shifted by the given offset in dp
	static GeoPoint shiftPoint(LocMngActivity activity, GeoPoint point, int dx, int dy) {
		// Works in screen pixels at the current zoom and centre: the point is projected to pixels,
		// the dp offsets are scaled by display density (dx 10 at density 1.5 adds 15 px), and the
		// result is projected back.
		Projection projection = activity.mapView.getProjection();
		Point pixels = projection.toPixels(point, null);
		float density = activity.getResources().getDisplayMetrics().density;
		return projection.fromPixels((int)(dx*density) + pixels.x, pixels.y + (int)(density*dy));
	}
	
	/**
	 * Rounds half-up to two decimals through BigDecimal built from the float's string form, which
	 * avoids binary noise in the digits. At 10000 m or more only kilometres are shown (12345.6
	 * gives "12.35km"); below that both units are shown (1234.5 gives "1234.50m(1.23km)").
	 * String.format uses the default locale, so the decimal separator can vary.
	 */
	private void showDistance(float aDistance) {
		BigDecimal bd = new BigDecimal(String.valueOf(aDistance));
		Double d = bd.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		Double k = new BigDecimal(String.valueOf(aDistance/1000)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		String distance = "";
		
		if (d >= 10000)
			distance = String.format("%.2fkm", k);
		else
			distance = String.format("%4.2fm(%.2fkm)", d, k);
		
		TextView distanceTView = (TextView)findViewById(R.id.txt_dist);
		distanceTView.setText(distance);
	}	
	
	/**
	 * Sets a one-shot RTC alarm delay ms from now that broadcasts UPDATE_UI with CMD
	 * ALARM_EXPIRED_IND, the caller tag in PARAM and RET "ng". Request code 0 with
	 * FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so a new call replaces the
	 * previous alarm and its extras rather than adding another.
	 */
	private void scheduleAlarm(int delay, String from) {	

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		Intent alarmIntent = new Intent("com.appspot.locmnglite.UPDATE_UI");
        alarmIntent.putExtra("CMD", "ALARM_EXPIRED_IND");
        alarmIntent.putExtra("PARAM", from);
        alarmIntent.putExtra("RET", "ng");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC, System.currentTimeMillis()+delay, pi);
	}
	
	/**
	 * Lists the distinct history dates, newest first, after a leading "none" entry, and preselects
	 * the stored cur_date. The spinner position is the cursor index plus 1 for the "none" slot, so
	 * the third date in the cursor sits at position 3. If no date matches, "none" at position 0
	 * stays selected.
	 */
	private void setupDateSpinner(final View view, final Spinner aDspDateSpinner) {
		ArrayAdapter<String> dateSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		dateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Cursor c = LocationProvider.queryLocationHistory(context, new String[]{"distinct date"}, 
				null, null, " date desc");
		String curDate = getCurDate();
		int startpos = 1;
		int current = 0;
		dateSpinnerAdapter.add("none");
		for (int i=0;i<c.getCount();i++) {
			c.moveToPosition(i);
			dateSpinnerAdapter.add(c.getString(0));
			
			if (c.getString(0).equals(curDate))
				current = i+startpos;
		}
		c.close();
		aDspDateSpinner.setAdapter(dateSpinnerAdapter);
		aDspDateSpinner.setPrompt(getResources().getString(R.string.txt_disp_date));
		aDspDateSpinner.setSelection(current);
		aDspDateSpinner.setOnItemSelectedListener(
			new SpinnerSelectListenerN(this, view));	
	}
	
	/**
	 * Offers four fixed choices and preselects the stored disp_num, falling back to "none" at 0 if
	 * nothing matches. Refreshing dispNum here is a side effect that the marker dialog relies on.
	 */
	private void setupNumSpinner(Spinner aDspNumSpinner) {
		ArrayAdapter<String> numSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		numSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		dispNum = LocationProvider.getSetting(context, "disp_num");

		int curitem = 0;
		String[] numItems = new String[]{"none", "1", "10", "all"};
		for (int i=0;i<numItems.length;i++) {
			numSpinnerAdapter.add(numItems[i]);
			if (numItems[i].equals(dispNum)) {
				curitem = i;
			}
		}
		aDspNumSpinner.setAdapter(numSpinnerAdapter);
		aDspNumSpinner.setPrompt(getResources().getString(R.string.txt_disp_num));
		aDspNumSpinner.setSelection(curitem);
		aDspNumSpinner.setOnItemSelectedListener(
			new SpinnerSelectListener(this));
	}
	
	static void hideProgress(LocMngActivity activity) {
		activity.resetProgressFlag();
	}
	
	/**
	 * Dismisses the dialog first and then clears the flag, so a later onResume does not show the
	 * spinner again.
	 */
	private void resetProgressFlag() {
		dismissProgress();
		progressShowing = false;		
	}
	
	static void displayDistance(LocMngActivity activity, float aDistance) {
		activity.showDistance(aDistance);
	}
	
	// vibrates count times in short pulses
	static void vibrateTimes(LocMngActivity activity, int count) {
		if (count > 0) {
			// The vibrator pattern alternates off and on durations, starting with off: the first
			// off is 0 ms and every later step is 50 ms. With count 2 the pattern is {0,50,50,50},
			// meaning buzz, pause, buzz. Repeat index -1 plays the pattern once. A count of zero
			// or less does nothing.
			long[] pattern = new long[count*2];
			for (int i=0;i<count*2;i++)
				pattern[i] = i == 0 ? 0 : 50;
			((Vibrator)activity.getSystemService(VIBRATOR_SERVICE)).vibrate(pattern, -1);
		}
	}
	
	static void moveToE6(LocMngActivity activity, int latitudeE6, int longitudeE6) {
		activity.moveTo(new GeoPoint(latitudeE6, longitudeE6));
	}
	
	static void initDateSpinner(LocMngActivity activity, View view, Spinner spinner) {
		activity.setupDateSpinner(view, spinner);
	}
	
	static void initNumSpinner(LocMngActivity activity, Spinner spinner) {
		activity.setupNumSpinner(spinner);
	}
	
	/**
	 * Does nothing unless the current entry has an overlay. In this list mode the items are _id
	 * strings; the row is looked up and the map animates to it unless a coordinate is stored as
	 * "none". A missing column or an unparsable number throws an IllegalArgumentException
	 * (NumberFormatException is a subclass), which is printed and leaves the map where it is.
	 */
	static void moveToHistoryRow(LocMngActivity activity, MyListView listview, int position) {
		if (activity.getOverlay(activity.getCurEntry()) != null) {
			int id = Integer.parseInt((String)listview.getItemAtPosition(position));
			Cursor c = LocationProvider.queryLocationHistory(activity.context, null, "_id = ?", 
					new String[]{String.valueOf(id)}, null);
			if (c.getCount() != 1)
				c.close();
			else {
				c.moveToFirst();
				try {
					int latCol = c.getColumnIndexOrThrow("latitude");
					int lonCol = c.getColumnIndexOrThrow("longitude");
					String lat = c.getString(latCol);
					String lon = c.getString(lonCol);
					c.close();
					if (!lat.equals("none") && !lon.equals("none"))
						activity.moveTo(new GeoPoint(
								(int)(Double.parseDouble(lat)*1E6)
								,(int)(Double.parseDouble(lon)*1E6)));
				} catch(IllegalArgumentException e) { e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * The distance overlay is fetched without a null check, so initDistanceMode must have created
	 * it. The map is redrawn and the route total is recomputed after each added point.
	 */
	static void addDistancePoint(LocMngActivity activity, GeoPoint point) {
		PropertyOverlayItem item = new PropertyOverlayItem(point);
		activity.overlayMap.get(activity.extendOverlayKey).addItem(item);
		activity.mapView.invalidate();
		activity.updateDistance();
	}
	
	static void searchAddress(LocMngActivity activity, String aText) {
		activity.searchEntry(aText);
	}
	
	/**
	 * Does nothing for "none". Otherwise a 30 s timeout and the spinner start before the
	 * broadcast, so the spinner ends on either the reply or the alarm. A non-null message becomes
	 * message_ind carrying XML built from the own account, the text, the map centre in degrees
	 * when withLocation is set, and the sender when withSender is set; a null message sends
	 * location_req instead. CMD stays SEND_C2DM_REQ while the lowercase cmd picks the request
	 * kind, and resp names the action on which replies are broadcast.
	 */
	static void sendTo(LocMngActivity activity, String name, String message, Boolean withLocation, Boolean withSender) {
		String noSender = null;
		
		if (!name.equals("none")) {
			activity.scheduleAlarm(30000, "DIALOG");
			activity.showProgress();
			
			Intent intent = new Intent("com.appspot.locmnglite.intent.action.SEND_MESSAGE");
			String devregid = LocationProvider.getSetting(activity.context, "devregid");
			String to = LocationProvider.getAccountByName(activity.context, name);
			
			if (message != null) {
				intent.putExtra("cmd", "message_ind");
				String myAccount = LocationProvider.getSetting(activity.context, "my_account");
				String lat;
				String lon;
				if (withLocation) {
					GeoPoint gp = activity.mapView.getCenterPoint();
					lat = String.valueOf(gp.getLatitudeE6()/1E6);
					lon = String.valueOf(gp.getLongitudeE6()/1E6);
				} else {
					lon = null;
					lat = null;
				}
				intent.putExtra("msg", AppUtil.buildMessageXml(myAccount, message, lat, lon, withSender.booleanValue() ? myAccount : noSender));
			} else
				intent.putExtra("cmd", "location_req");
			
			intent.putExtra("CMD", "SEND_C2DM_REQ");
			intent.putExtra("devregid", devregid);
			intent.putExtra("to", to);
			intent.putExtra("req_snd_time", String.valueOf(System.currentTimeMillis()));
			intent.putExtra("resp", "com.appspot.locmnglite.UPDATE_UI");
			activity.sendBroadcast(intent);
		}
	}
	
	/**
	 * Posts to the activity's Handler, so the dialog task runs on that handler's thread whichever
	 * thread calls this.
	 */
	static void showAddDialog(LocMngActivity activity, String account, String nickname, boolean enableFriend, boolean enableMsg) {
		activity.handler.post(new ShowFriendDialogTask(activity, account, nickname, enableFriend, enableMsg));
	}
	
	/**
	 * Copies the points into a list for GeoPointAdapter and sets listMode 2, which tells
	 * moveToListedPoint that items are GeoPoints.
	 */
	static void showPointList(LocMngActivity activity, GeoPoint[] points) {
		List pointList = new ArrayList();
		for (GeoPoint p : points)
			pointList.add(p);
		
		MyListView listView = (MyListView)activity.findViewById(R.id.lst_sel);
		listView.setAdapter(new GeoPointAdapter(activity, pointList));
		listView.setSelection(0);
		listView.setOnItemClickListener(new ListSelectClickListener(activity, listView));
		listView.setOnItemLongClickListener(new ListItemLongClickVibrateListener(activity));
		activity.listMode = 2;
	}
	
	/**
	 * Each map must carry latitude and longitude strings; rows with "none" in either are skipped.
	 * Degrees become E6 by multiplying and truncating (35.6812365 gives 35681236). The whole row
	 * map becomes the item's properties, which is where findEntryId reads _id.
	 */
	private void fillOverlay(MarkerOverlay overlay, List data) {
		for (Iterator it = data.iterator();it.hasNext();) {
			Map entry = (Map)it.next();
			String lat = (String)entry.get("latitude");
			String lon = (String)entry.get("longitude");
			if (!lat.equals("none") && !lon.equals("none")) {
				GeoPoint p = new GeoPoint((int)(Double.parseDouble(lat)*1E6)
						,(int)(Double.parseDouble(lon)*1E6));
				PropertyOverlayItem item = new PropertyOverlayItem(p, entry);
				overlay.addItem(item);
			}
		}
	}
	
	private void moveTo(GeoPoint p) {
		// Unless keepTrackingOnMove is set, a move stops the location service and clears
		// trackingActive before the map animates.
		if (!LocMngFlags.keepTrackingOnMove && trackingActive) {
			Logger.init();
			trackingActive = false;
			stopLocationService();
		}
		mapView.getController().animateTo(p);
	}

	/**
	 * Throws a NullPointerException whose text is the error_config string formatted with the
	 * setting name.
	 */
	private void requireConfig(Object value, String name) {
	    if (value == null) {
	      throw new NullPointerException(getString(R.string.error_config,
	          name));
	    }
	}
	
	/**
	 * Empty text is ignored; the address lookup runs on a new thread so the UI thread is not
	 * blocked.
	 */
	private void searchEntry(String aText) {
		if (aText.length() == 0) return;
		
		new Thread(new AddressLookupTask(this, aText)).start();
	}
	
	/**
	 * Builds the selection with ? placeholders for the entry and, unless aDate is "none", for the
	 * date. Rows are sorted newest first, so the first row is the latest fix. Rows whose
	 * coordinates are the text 'null' are excluded. With no rows or an unparsable coordinate, p
	 * stays null and the map does not move.
	 */
	private void moveToEntry(String aEntry, String aDate) {
		StringBuilder extPart = new StringBuilder();
		extPart.append("latitude != 'null' and longitude != 'null'");
		extPart.append(" and entry = ? ");
		String[] extArgs;

		if (!aDate.equals("none")) {
			extPart.append(" and date = ?");
			extArgs = new String[]{aEntry, aDate};
		} else
			extArgs = new String[]{aEntry};
		
		Cursor c = LocationProvider.queryLocationHistory(
				context, 
				null,
				extPart.toString(),
				extArgs,
				" date desc, time desc");
		GeoPoint p = null;
		
		if (c != null && c.moveToFirst())
			try {
				int latCol = c.getColumnIndexOrThrow("latitude");
				int lonCol = c.getColumnIndexOrThrow("longitude");
				p = new GeoPoint(
						(int)(Double.parseDouble(c.getString(latCol))*1E6)
						,(int)(Double.parseDouble(c.getString(lonCol))*1E6)); 
				
			} catch(IllegalArgumentException e) { e.printStackTrace(); }
		if (c != null)
			c.close();
		
		if (p != null)
			moveTo(p);
	}	
	
	/**
	 * Positions the list on the row whose _id matches, or on the top row when the id is -1 or not
	 * found; listMode 1 tells other code that items are history _ids.
	 */
	final void showEntryList(String aEntry, String aDate, int aEntryId) {
		MyListView listView = (MyListView)findViewById(R.id.lst_sel);
		LocationListAdapter listAdapter = new LocationListAdapter(this, aEntry, aDate);
		listView.setAdapter(listAdapter);
		int pos = listAdapter.findPositionById(aEntryId);
		listView.setSelection(pos<0?0:pos);
		listView.setOnItemClickListener(new ListItemClickListener2(this, listView));
		listView.setOnItemLongClickListener(new ListItemLongClickListener(this, listView));
		listMode = 1;		
	}
	
	/**
	 * While the panel is open the map gets the fixed mapHeight, which is 0 until
	 * onWindowFocusChanged has measured it; otherwise the map fills its parent.
	 */
	private void resizeMap(boolean aPanelOpen) {
		if (aPanelOpen)
			mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mapHeight));
		else
			mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
		((LocationMapView) findViewById(R.id.mapview)).invalidate();
	}
	
	/**
	 * Keys without an overlay are skipped. This includes null keys, since HashMap returns null for
	 * them, which initEntryOverlays depends on when its array has unused slots.
	 */
	private void removeOverlays(String[] aTypes) {
		List overlays = mapView.getOverlays();
		for (int i=0;i<aTypes.length;i++) {
			MarkerOverlay t = getOverlay(aTypes[i]);
			if (t != null) {
				overlays.remove(t);
				overlayMap.remove(aTypes[i]);
				mapView.invalidate();
			}
		}
	}
	
	/**
	 * The spinner lists "none", then names of location-allowed accounts other than the _self row.
	 * The last used sendto name is preselected: i counts only rows that were added, and 1 is added
	 * for the "none" slot, so the second listed friend is position 2.
	 */
	private Dialog createSendToDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_sendto,
        		(ViewGroup) findViewById(R.id.layout_root));
        TextView textTView = (TextView)dialogView.findViewById(R.id.text_sendto);
        textTView.setText(getResources().getString(R.string.txt_nickname));

        Spinner dispSpinner = (Spinner)dialogView.findViewById(R.id.spinner_sendto);
        ArrayAdapter<String> dispSpinAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dispSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        int currentpos = 0;
        String sendTo = LocationProvider.getSetting(context, "sendto");
        List c = LocationProvider.getLocationAllowedAccountList(context);
        int startpos = 1;
        dispSpinAdapter.add("none");
        
    	if (c != null) { 
    		int i=0;
    		for (Iterator it = c.iterator();it.hasNext();) {
    			Map t = (Map)it.next();
        		if (!((String)t.get("account")).equals("_self")) {
        			dispSpinAdapter.add((String)t.get("name"));
        			if (((String)t.get("name")).equals(sendTo))
        				currentpos = i+startpos;
        			i++;
        		}		
        	}
    	}
        
    	dispSpinner.setAdapter(dispSpinAdapter);
		dispSpinner.setPrompt(getResources().getString(R.string.txt_nickname));
		dispSpinner.setSelection(currentpos);    	
		
        return new AlertDialog.Builder(context)
			.setView(dialogView)
			.setTitle(getResources().getString(R.string.txt_find_loc))
			.setPositiveButton(getResources().getString(R.string.txt_ok), new SendToSpinnerListener(this, dispSpinner))
			.setNegativeButton(getResources().getString(R.string.txt_cancel), new CancelDialogListener3(this))
        .create();
	}
	
	/**
	 * Returns null for an empty map as well as for an unknown key.
	 */
	final MarkerOverlay getOverlay(String aEntry) {
		if (overlayMap.size() == 0)
			return null;
		else
			return overlayMap.get(aEntry);
	}
	
	/**
	 * Valid only in listMode 2, where list items are GeoPoints.
	 */
	static void moveToListedPoint(LocMngActivity activity, MyListView listview, int position) {
    	GeoPoint p = (GeoPoint)listview.getItemAtPosition(position);
    	if (p != null)
    		activity.moveTo(p);		
	}	
	
	static void moveMapTo(LocMngActivity activity, GeoPoint p) {
		activity.moveTo(p);
	}
	
	/**
	 * Stores the account, starts the timeout and spinner, and clears pendingGcmRegister so
	 * onResume does not start a second registration; GCMRegistrar.register completes
	 * asynchronously.
	 */
	static void registerWithGcm(LocMngActivity activity, String account) {
		LocationProvider.putSetting(activity.context, "my_account", account);
		activity.scheduleAlarm(30000, "DIALOG");
		activity.showProgress();
		activity.pendingGcmRegister = false;
		com.google.android.gcm.GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
	}
	
	static void showEntryOnMap(LocMngActivity activity, String aEntry, String aDate) {
		activity.moveToEntry(aEntry, aDate);
	}

	/**
	 * Writes nothing unless both values are non-null, so the stored entry and date stay consistent
	 * with each other.
	 */
	final void saveCurrentEntry(String aEntry, String aDate) {

		if (aEntry != null && aDate != null) {
			LocationProvider.putSetting(context, 
					"cur_date", aDate);
			LocationProvider.putSetting(context, 
					"cur_entry", aEntry);
		}
	}
	
	final String getCurEntry() {
		return LocationProvider.getSetting(context, "cur_entry");
	}
	
	final String getCurDate() {
		return LocationProvider.getSetting(context, "cur_date");
	}
	
    /**
     * Same layout and preselection rules as createSendToDialog, but recipients come from
     * message-allowed accounts when messaging is enabled and from all accounts otherwise; the
     * check box adds the map centre.
     */
    private Dialog createSendMsgDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_sendmsg,
        		(ViewGroup) findViewById(R.id.layout_root));

        CheckBox cbBox = (CheckBox)dialogView.findViewById(R.id.checkbox_loc);
        TextView textTView = (TextView)dialogView.findViewById(R.id.text_sendto);
        textTView.setText(getResources().getString(R.string.txt_nickname));

        Spinner dispSpinner = (Spinner)dialogView.findViewById(R.id.spinner_sendto);
        EditText msgEText =  (EditText)dialogView.findViewById(R.id.edit_txt);
        
        ArrayAdapter<String> dispSpinAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dispSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        int currentpos = 0;
        String sendTo = LocationProvider.getSetting(context, "sendto");
        List c = null;
      
        if (LocMngFlags.messagingEnabled)
        	c = LocationProvider.getMessageAllowedAccounts(context);
        else
        	c = LocationProvider.getAccounts(context);

        int startpos = 1;
        dispSpinAdapter.add("none");
        
    	if (c != null) { 
    		int i=0;
    		for (Iterator it = c.iterator();it.hasNext();) {
    			Map t = (Map)it.next();
        		if (!((String)t.get("account")).equals("_self")) {
        			dispSpinAdapter.add((String)t.get("name"));
        			if (((String)t.get("name")).equals(sendTo))
        				currentpos = i+startpos;
        			i++;
        		}		
        	}
    	}
        
    	dispSpinner.setAdapter(dispSpinAdapter);
		dispSpinner.setPrompt(getResources().getString(R.string.txt_nickname));
		dispSpinner.setSelection(currentpos);    	
		
        return new AlertDialog.Builder(context)
			.setView(dialogView)
			.setTitle(getResources().getString(R.string.txt_send_message))
			.setPositiveButton(getResources().getString(R.string.txt_ok), new SendToSpinnerTextCheckListener(this, dispSpinner, msgEText, cbBox))
			.setNegativeButton(getResources().getString(R.string.txt_cancel), new CancelDialogListener22(this))
        .create();
    }
	    
	/**
	 * Returns null when disp_num is "none", meaning no markers, or when the query yields no
	 * cursor. A numeric disp_num is appended as a SQL limit to the sort order; "all" leaves it
	 * unbounded. The cursor is newest first, so walking it from the last index builds the list
	 * oldest to newest: with limit 10 the result is the latest 10 fixes in time order. Each column
	 * value is copied as a string under its column name.
	 */
	private List loadEntryPoints(String aEntry, String aDate) {
        String dispNumStr = LocationProvider.getSetting(context, "disp_num");
		if (dispNumStr.equals("none")) return null;

        List entryData = new ArrayList();
		
		StringBuilder extPart = new StringBuilder();

		extPart.append("latitude != 'null' and longitude != 'null'");
		extPart.append(" and entry = ? ");
		String[] extArgs;
		
		if (!aDate.equals("none")) {
			extPart.append(" and date = ?");
			extArgs = new String[]{aEntry, aDate};			
		} else
			extArgs = new String[]{aEntry};
		
		StringBuilder sortOrder = new StringBuilder(" date desc, time desc");
		if (!dispNumStr.equals("all"))
			sortOrder.append(" limit " + dispNumStr);					
		
		Cursor c = LocationProvider.queryLocationHistory(context, null, extPart.toString(), extArgs, sortOrder.toString());
		if (c != null) {
			String[] colNames = c.getColumnNames();

			for (int i=c.getCount()-1;i>=0;i--) {
				HashMap entry = new HashMap();
				c.moveToPosition(i);
				for (String col : colNames)
					entry.put(col, c.getString(c.getColumnIndex(col)));
				entryData.add(entry);
			}
			c.close();
		} else
			entryData = null;
		
		return entryData;
	}
		
	static void showDispMarkerDialog(LocMngActivity activity) {
		activity.showDialog(DIALOG_DISP_MARKER);				
	}
	
	static void scheduleTimeout(LocMngActivity activity, String from) {
		// Same alarm as the request timeouts, but 15 s long.
		activity.scheduleAlarm(15000, from);
	}
	
	static void setMapSize(LocMngActivity activity, boolean aPanelOpen) {
		activity.resizeMap(aPanelOpen);
	}
	
	/**
	 * Keeps the stored date only if it is today or "none"; any older date becomes "none", so every
	 * date of the entry is shown. The selection is reset so that initEntryOverlays picks the
	 * current marker, and the map then centres on the latest fix.
	 */
	private void showEntry(String aEntry) {
		String aDate = getCurDate();
		
		if (!aDate.equals(AppUtil.currentDate()) && !aDate.equals("none"))
			aDate = "none";
		
		saveCurrentEntry(aEntry, aDate);
		selectedEntryId = -1;
		initEntryOverlays();
		moveToEntry(aEntry, aDate);		
	}
	
	/**
	 * Recipients are all accounts except _self, with the same position arithmetic as the other
	 * send dialogs; the chosen name goes to ForwardSelectedListener.
	 */
	private Dialog createSendPingDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_sendping,
        		(ViewGroup) findViewById(R.id.layout_root));
        TextView textTView = (TextView)dialogView.findViewById(R.id.text_sendto);
        textTView.setText(getResources().getString(R.string.txt_nickname));

        Spinner dispSpinner = (Spinner)dialogView.findViewById(R.id.spinner_sendto);
        ArrayAdapter<String> dispSpinAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dispSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        int currentpos = 0;
        String sendTo = LocationProvider.getSetting(context, "sendto");
        List c = LocationProvider.getAccounts(context); 

    	int startpos = 1;
    	dispSpinAdapter.add("none");
        
    	if (c != null) { 
    		int i=0;
    		for (Iterator it = c.iterator();it.hasNext();) {
    			Map t = (Map)it.next();
        		if (!((String)t.get("account")).equals("_self")) {
        			dispSpinAdapter.add((String)t.get("name"));
        			if (((String)t.get("name")).equals(sendTo))
        				currentpos = i+startpos;
        			i++;
        		}		
        	}
    	}
        
    	dispSpinner.setAdapter(dispSpinAdapter);
		dispSpinner.setPrompt(getResources().getString(R.string.txt_nickname));
		dispSpinner.setSelection(currentpos);    	
		
        return new AlertDialog.Builder(context)
			.setView(dialogView)
			.setTitle(getResources().getString(R.string.txt_send_ping))
			.setPositiveButton(getResources().getString(R.string.txt_ok), new ForwardSelectedListener(this, dispSpinner))
			.setNegativeButton(getResources().getString(R.string.txt_cancel), new CancelDialogListener4(this))
		.create();		
	}
	
	/**
	 * True only when the package is installed and PackageManager reports a signature match with
	 * this app's package; a missing package yields false.
	 */
	private boolean isSignatureOk(String addOn) {
        PackageManager pm = getPackageManager();
        boolean ret = false;
        
        try {
        	ApplicationInfo ai = pm.getApplicationInfo(addOn, 0);
        	if (pm.checkSignatures("com.appspot.locmnglite", ai.packageName) == PackageManager.SIGNATURE_MATCH) {
        		if (debugEnabled)
        			Logger.logError("LocMngActivity", addOn + "signature ok");
        		ret = true;
        	} else
        		if (debugEnabled)
        			Logger.logError("LocMngActivity", addOn + "signature ng");        			
        } catch(PackageManager.NameNotFoundException e) {
        	if (debugEnabled)
        		Logger.logError("LocMngActivity", addOn + "not found");
        }
        return ret;		
	}
		
	/**
	 * Same spinner rules as the ping dialog, plus a text field passed to SendToSpinnerTextListener
	 * with the spinner.
	 */
	private Dialog createInvitationDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_sendinvitation,
        		(ViewGroup) findViewById(R.id.layout_root));
        TextView textTView = (TextView)dialogView.findViewById(R.id.text_sendto);
        textTView.setText(getResources().getString(R.string.txt_nickname));

        Spinner dispSpinner = (Spinner)dialogView.findViewById(R.id.spinner_sendto);
        EditText msgEText =  (EditText)dialogView.findViewById(R.id.edit_txt);
        ArrayAdapter<String> dispSpinAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dispSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        int currentpos = 0;
        String sendTo = LocationProvider.getSetting(context, "sendto");
        List c = LocationProvider.getAccounts(context);
        
    	int startpos = 1;
    	dispSpinAdapter.add("none");

    	if (c != null) { 
    		int i=0;
    		for (Iterator it = c.iterator();it.hasNext();) {
    			Map t = (Map)it.next();
        		if (!((String)t.get("account")).equals("_self")) {
        			dispSpinAdapter.add((String)t.get("name"));
        			if (((String)t.get("name")).equals(sendTo))
        				currentpos = i+startpos;
        			i++;
        		}		
        	}
    	}
        
    	dispSpinner.setAdapter(dispSpinAdapter);
		dispSpinner.setPrompt(getResources().getString(R.string.txt_nickname));
		dispSpinner.setSelection(currentpos);    	
		
        return new AlertDialog.Builder(context)
			.setView(dialogView)
			.setTitle(getResources().getString(R.string.txt_send_invitation))
			.setPositiveButton(getResources().getString(R.string.txt_ok), new SendToSpinnerTextListener(this, dispSpinner, msgEText))
			.setNegativeButton(getResources().getString(R.string.txt_cancel), new CancelDialogListener5(this))
		.create();
	}
		
	/**
	 * Stores the name as sendto even for "none", so the next send dialog preselects it; only a
	 * real name starts the timeout and sends ping_req.
	 */
	static void sendPing(LocMngActivity activity, String name) {
		LocationProvider.putSetting(activity.context, "sendto", name);
		
		if (!name.equals("none")) {	
			activity.scheduleAlarm(30000, "DIALOG");
			activity.showProgress();
			
			Intent intent = new Intent("com.appspot.locmnglite.intent.action.SEND_MESSAGE");
			String devregid = LocationProvider.getSetting(activity.context, "devregid");
			String to = LocationProvider.getAccountByName(activity.context, name);

			intent.putExtra("cmd", "ping_req");
			intent.putExtra("CMD", "SEND_C2DM_REQ");		 
			intent.putExtra("devregid", devregid);
			intent.putExtra("to", to);
			intent.putExtra("req_snd_time", String.valueOf(System.currentTimeMillis()));
			intent.putExtra("resp", "com.appspot.locmnglite.UPDATE_UI");

			activity.sendBroadcast(intent);
		}
	}	
	
	
	/**
	 * Builds two linked spinners. The first lists accounts with history, limited to cur_date
	 * unless that is "none"; the second lists dates with history, limited to cur_entry unless that
	 * is "none". The literal user1 entry is always listed by its raw value; other accounts appear
	 * only when display is enabled, under their nickname or the raw account if none exists. pos
	 * advances only for added rows, so the preselected position stays aligned when rows are
	 * skipped.
	 */
	private Dialog createMarkerDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_marker,
        		(ViewGroup) findViewById(R.id.layout_root));

        Spinner nickNameSpinner = (Spinner)dialogView.findViewById(R.id.spinner_nickname);					        
        Spinner dateSpinner = (Spinner)dialogView.findViewById(R.id.spinner_date);
        
        TextView nickNameTextView = (TextView)dialogView.findViewById(R.id.text_nickname);
        nickNameTextView.setText(getResources().getString(R.string.txt_nickname));
        
        ArrayAdapter<String> nickNameSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        nickNameSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        String curDate = getCurDate();
        String curEntry = getCurEntry();
        String extPart = null;
        String[] extArgs = null;
        
        if (!curDate.equals("none")) {
        	extPart = "date = ?" ;
        	extArgs = new String[]{curDate};
        }

        Cursor c = LocationProvider.queryLocationHistory(context, new String[]{"distinct entry"}, extPart, extArgs, " entry asc");
        int startpos = 1;
        int currentSpin = 0;
        int pos = startpos;
        nickNameSpinnerAdapter.add("none");
        int i = 0;
        while (i<c.getCount()) {
        	c.moveToPosition(i);
        	String t = c.getString(0);
        	String nickName;
        	
        	if (t.equals("user1"))
        		nickName = t;
        	else
        		if (LocationProvider.isAccountDisplayEnabled(context, t)) {
        			nickName = LocationProvider.getNameByAccount(context, t);
        			if (nickName == null)
        				nickName = t;
        		} else {
        			++i;
        			continue;
        		}
        	
        	nickNameSpinnerAdapter.add(nickName);
        	if (t.equals(curEntry))
        		currentSpin = pos;
        	
        	++pos;
        	++i;
        }
        c.close();
        
        nickNameSpinner.setAdapter(nickNameSpinnerAdapter);
        nickNameSpinner.setPrompt(getResources().getString(R.string.txt_select_nickname));
        nickNameSpinner.setSelection(currentSpin);
        nickNameSpinner.setOnItemSelectedListener(
        	new NoOpItemSelectedListener(this));
	        
        TextView dateTextView = (TextView)dialogView.findViewById(R.id.text_date);
        dateTextView.setText(getResources().getString(R.string.txt_date));

        ArrayAdapter<String> dateSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Re-read before the second query, with the selection rebuilt from cur_entry instead of
        // cur_date.
        curDate = getCurDate();
        curEntry = getCurEntry();
        extPart = null;
        extArgs = null;
        
        if (!curEntry.equals("none")) {
        	extPart = "entry = ?" ;
        	extArgs = new String[]{curEntry};
        }
        
        c = LocationProvider.queryLocationHistory(context, new String[]{"distinct date"}, extPart, extArgs, " date desc");
        startpos = 1;
        currentSpin = 0;
        dateSpinnerAdapter.add("none");
        for (i=0;i<c.getCount();i++) {
        	c.moveToPosition(i);
        	dateSpinnerAdapter.add(c.getString(0));
        	
        	if (c.getString(0).equals(curDate))
        		currentSpin = i+startpos;
        }
        c.close();
        
        dateSpinner.setAdapter(dateSpinnerAdapter);
        dateSpinner.setPrompt(getResources().getString(R.string.txt_date));
        dateSpinner.setSelection(currentSpin);
        dateSpinner.setOnItemSelectedListener(
            new NoOpItemSelectedListener2(this));
	        
        return new AlertDialog.Builder(context)
        	.setView(dialogView)
            .setTitle(getResources().getString(R.string.txt_select_marker))
            .setPositiveButton(getResources().getString(R.string.txt_ok)
            	,new SpinnerConfirmListener(this, nickNameSpinner, dateSpinner))
            .setNegativeButton(getResources().getString(R.string.txt_cancel)
            	,new CancelPromptListener(this))
        .create();        
	}

	/**
	 * Same flow as sendPing, but sends location_req; the answer arrives through the UPDATE_UI
	 * receiver.
	 */
	static void requestLocation(LocMngActivity activity, String name) {
		LocationProvider.putSetting(activity.context, "sendto", name);
		
		if (!name.equals("none")) {	
			activity.scheduleAlarm(30000, "DIALOG");
			activity.showProgress();
			
			Intent intent = new Intent("com.appspot.locmnglite.intent.action.SEND_MESSAGE");
			String devregid = LocationProvider.getSetting(activity.context, "devregid");
			String to = LocationProvider.getAccountByName(activity.context, name);
			
			intent.putExtra("cmd", "location_req");
			intent.putExtra("CMD", "SEND_C2DM_REQ");		 
			intent.putExtra("devregid", devregid);
			intent.putExtra("to", to);
			intent.putExtra("req_snd_time", String.valueOf(System.currentTimeMillis()));
			intent.putExtra("resp", "com.appspot.locmnglite.UPDATE_UI");

			activity.sendBroadcast(intent);
		}
	}
	
	final void dismissProgress() {
		if (debugEnabled)
			Logger.logError("LocMngActivity", "dismiss_dialog: " + DIALOG_PROGRESS);
		try {
		    // dismissDialog throws IllegalArgumentException when this id was never shown, which is
		    // ignored, so this method can be called at any time.
		    dismissDialog(DIALOG_PROGRESS);
		} catch(IllegalArgumentException e) {
		}
	} 
	
	/**
	 * Only in listMode 1. The label shows nickname (or the raw entry), the date (or "none"), and
	 * the 1-based position of the selected row over the row count. For example, the third of ten
	 * rows gives "... : none   3/10"; an id that is not found makes findPositionById's -1 display
	 * as 0.
	 */
	final void updateEntryButton() {
		if (listMode == 1) {
			
			LocationListAdapter l = (LocationListAdapter)((MyListView)findViewById(R.id.lst_sel)).getAdapter();
			
			String nickName = LocationProvider.getNameByAccount(context, getCurEntry());
			
			String curEntry = nickName == null ? getCurEntry() : nickName;
			String date = getCurDate();
			String curDate = date == null ? "none" : date;
			int cnt = l!=null?l.getCount():0;
			
			String s = String.format("%s : %s  %2d/%2d"
								,curEntry
								,curDate
								,l!=null?l.findPositionById(selectedEntryId)+1:0
								,cnt);
			((Button)findViewById(R.id.btn_entry)).setText(s);
		}
	}
	
	/**
	 * Keeps only accounts of type com.google; when testAccountEnabled is set, a fixed test address
	 * is appended so the login dialog is never empty in that build.
	 */
	private String[] getGoogleAccounts() {

	    final ArrayList<String> accounts = new ArrayList<String>();

        AccountManager accountManager = AccountManager.get(this);
        Account[] ac = accountManager.getAccounts();

	    for (Account account : ac) {
	      if (account.type.equals("com.google"))
	    	  accounts.add(account.name);
	    }
	    
	    if (LocMngFlags.testAccountEnabled)
	    	accounts.add("demo.account@mail.example");

	    final String[] accountArray = new String[accounts.size()];
	    accounts.toArray(accountArray);

	    return accountArray;
	} 
	
	/**
	 * Used from the menu when the device is already registered; unregistration completes
	 * asynchronously, so the timeout and spinner cover the wait.
	 */
	final void requestGcmRegistration() {
    	scheduleAlarm(30000, "DIALOG");
		showProgress();		
        com.google.android.gcm.GCMRegistrar.unregister(context);
	}
	
	/**
	 * Builds an intent with the same action and request code 0 but no extras. PendingIntent
	 * matching ignores extras, so this resolves to the same PendingIntent that scheduleAlarm set
	 * and cancels its alarm.
	 */
	static void cancelAlarm(LocMngActivity activity) {
		if (debugEnabled)
			Logger.logError("LocMngActivity", "cancelAlarm");

		AlarmManager am = (AlarmManager)activity.getSystemService(ALARM_SERVICE);
		
		Intent i = new Intent("com.appspot.locmnglite.UPDATE_UI");					
		PendingIntent pi = PendingIntent.getBroadcast(activity.context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);		
	}	
			
	final void cancelUpdateCmdPoiDialog() {
		removeDialog(DIALOG_ITEM_MENU);
	}
	
	/**
	 * onDestroy catches the exception from unregistering a second time, so this may run first.
	 */
	final void unregisterReceiver_ADD_PROVIDER() {
		unregisterReceiver(authReceiver);
	}
			
    /**
     * Rebuilds every history overlay from current settings while keeping the distance overlay. The
     * control overlay is removed and re-added first, so it sits before the account overlays in the
     * map's list. Every other key except extendOverlayKey is then removed.
     */
    final void initEntryOverlays() {
    	removeOverlays(new String[]{controlOverlayKey});
    	
		// Sized to include the extend key that is skipped below, so one slot can stay null;
		// removeOverlays skips null keys.
		String[] currentOverlays = new String[overlayMap.size()];
		
		int i = 0;
        for (Iterator j = overlayMap.entrySet().iterator();j.hasNext();) {
        	Map.Entry e = (Map.Entry)j.next();
        	String t = (String)e.getKey();
        	if (!t.equals(extendOverlayKey))
        		currentOverlays[i++] = t;
        }
        
        removeOverlays(currentOverlays);

        List overlays = mapView.getOverlays();		
        Drawable iconOverlay;
        
		iconOverlay = getResources().getDrawable(R.drawable.marker_old);
        MarkerOverlay controlOverlay = new MarkerOverlay(context, mapView, controlOverlayKey, getCurDate(), iconOverlay, controlOverlayListener);
        overlays.add(controlOverlay);
        overlayMap.put(controlOverlayKey, controlOverlay);
        
		String colName = "account";

		// Distinct accounts whose display flag is "enable", ordered by name descending; their
		// order sets the order in which overlays are added.
		Cursor c = LocationProvider.queryAccounts(
				context, new String[]{"distinct " + colName}, "display = ?", new String[]{"enable"}, " name desc");
		ArrayList t = new ArrayList();
		for (i=0;i<c.getCount();i++) {
			c.moveToPosition(i);
			t.add(c.getString(0));
		}
			
		String[] entries = new String[c.getCount()];
		t.toArray(entries);
		c.close();

		overlays = mapView.getOverlays();
		String date = "";
		List entryPoints;
		Drawable markerDrawable;
		MarkerOverlay entryOverlay;
		
		// Markers show a bearing unless marker_direction is exactly "disable".
		Boolean bearingEnabled = !LocationProvider.getSetting(context, "marker_direction").equals("disable");
		
		date = getCurDate();
		
		for (i=0;i<entries.length;i++) {
			
			// Null when disp_num is "none", and then no overlay is created for that account.
			entryPoints = loadEntryPoints(entries[i], date);
			if (entryPoints != null) {
				markerDrawable = getResources().getDrawable(R.drawable.marker_old);
				
				entryOverlay = new MarkerOverlay(
							context, mapView, entries[i], date, markerDrawable, overlayListener);
				entryOverlay.setSelectionEnabled(true);
				entryOverlay.setBearingEnabled(bearingEnabled);
				fillOverlay(entryOverlay, entryPoints);
				
				overlayMap.put(entries[i], entryOverlay);
				overlays.add(entryOverlay);

			}
		}
		
		if (debugEnabled)
			Logger.logError("LocMngActivity", "init_entry_overlay overlay size: " + overlays.size());
		
		int markerIndex;
		// When nothing is selected, takes the current marker of the current entry's overlay and
		// turns its index into a row _id for the list.
		if (selectedEntryId < 0 && getOverlay(getCurEntry()) != null) {
			markerIndex = getOverlay(getCurEntry()).getCurrentIndex();
			selectedEntryId = findEntryId(getCurEntry(), markerIndex);
		}
    	
		showEntryList(getCurEntry(), getCurDate(), selectedEntryId);
		updateEntryButton();
	}  
    	
	/**
	 * Wires the buttons and shows the panel in every case, but adds the route overlay only when
	 * the signed distance extension is installed. Without the overlay, updateDistance finds
	 * nothing and leaves the distance text unchanged.
	 */
	final void initDistanceMode() {

		if (debugEnabled)
			Logger.logError("LocMngActivity", "init_distance_mode");
		
		View.OnClickListener listener;
		Button b;
		
		b = (Button)findViewById(R.id.btn_rm_one);
		b.setText(getResources().getString(R.string.txt_remove_one));
		listener = new RemoveLastClickListener(this);
		b.setOnClickListener(listener);
		
		b = (Button)findViewById(R.id.btn_rm_all);
		b.setText(getResources().getString(R.string.txt_remove_all));
		listener = new ClearAllClickListener(this);
		b.setOnClickListener(listener);
		
		LinearLayout panel = (LinearLayout)findViewById(R.id.ll_ext);
		panel.setVisibility(LinearLayout.VISIBLE);

		List overlays;
		MarkerOverlay overlay;

		if (hasDistanceExt()) {
			overlays = mapView.getOverlays();

			Boolean bearingEnabled = !LocationProvider.getSetting(context, "marker_direction").equals("disable");
			Drawable markerDrawable = getResources().getDrawable(R.drawable.marker_old);
			overlay = new MarkerOverlay(context, mapView, extendOverlayKey, getCurDate(), markerDrawable, distanceOverlayListener);
			
			overlay.setSelectionEnabled(true);
			overlay.setRouteVisible(true);
			overlay.setBearingEnabled(bearingEnabled);
			overlays.add(overlay);
			overlayMap.put(extendOverlayKey, overlay);
		}
		updateDistance();
	}	
	
	static void openExtPanel(LocMngActivity activity) {
		activity.extPanelOpen = true;
	}
	
	/**
	 * Removing the overlay discards its points, so the route is lost whenever this runs, including
	 * from onPause.
	 */
	final void endDistanceMode() {
		if (debugEnabled)
			Logger.logError("LocMngActivity", "end_distance_mode");
		
		removeOverlays(new String[]{extendOverlayKey});
		
		LinearLayout panel = (LinearLayout)findViewById(R.id.ll_ext);
		panel.setVisibility(LinearLayout.GONE);

	}
	
	/**
	 * Sums the legs between consecutive points: points A, B, C give d(A,B)+d(B,C). With zero or
	 * one point the loop does not run, and 0 is shown as "0.00m(0.00km)".
	 */
	final void updateDistance() {
		MarkerOverlay o = getOverlay(extendOverlayKey);
		if (o != null) {
			float dist = 0;
			BaseOverlayItem item1;
			BaseOverlayItem item2;
			
			for (int i=0;i+1<o.size();i++) {
				item1 = o.getItem(i);
				item2 = o.getItem(i+1);
			
				GeoPoint gp1 = item1.getPoint(); 			
				GeoPoint gp2 = item2.getPoint();
			
				float[] results = {0,0,0};
			
				Location.distanceBetween(
					gp1.getLatitudeE6()/1E6
					,gp1.getLongitudeE6()/1E6
					,gp2.getLatitudeE6()/1E6
					,gp2.getLongitudeE6()/1E6
					,results);
			
				dist += results[0];
			}
			showDistance(dist);
		}
	}
	
	/**
	 * Takes a snapshot of entry, date, count and mode for the dialog to edit. The mode spinner
	 * positions are latest 0, today 1, all 2 and manual 3; an unknown stored mode falls back to 0.
	 * The count and date spinners and their labels are filled and shown only in manual mode, and
	 * the mode listener toggles them later.
	 */
	private Dialog createDispMarkerDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_disp_marker, (ViewGroup) findViewById(R.id.layout_root));
        
        Spinner modeSpinner = (Spinner)dialogView.findViewById(R.id.spinner_mode);	
        Spinner numSpinner = (Spinner)dialogView.findViewById(R.id.spinner_num);
        Spinner dateSpinner = (Spinner)dialogView.findViewById(R.id.spinner_date);
        TextView numText = (TextView)dialogView.findViewById(R.id.txt_num);
        TextView dateText = (TextView)dialogView.findViewById(R.id.txt_date);
        
        dispEntry = getCurEntry();
        dispDate = getCurDate();
        dispNum = LocationProvider.getSetting(context, "disp_num");

        dispNickMap.clear();
        // The entry stored under the fixed own-name literal goes into the map first; the loop
        // below skips that name so it is not handled twice.
        Map mapEntry = LocationProvider.getAccountMapByName(context,"自分");
        if (mapEntry != null)
        	dispNickMap.put((String)mapEntry.get("_id"), (String)mapEntry.get("display"));
        
        List al = LocationProvider.getAccounts(context);
        for (Iterator i=al.iterator();i.hasNext();) {
        	mapEntry = (Map)i.next();
        	if (!((String)mapEntry.get("name")).equals("自分"))
        		dispNickMap.put((String)mapEntry.get("_id"), (String)mapEntry.get("display"));
        }
		dispMode = LocationProvider.getSetting(context, "disp_mode");
        
        ArrayAdapter<String> dispSpinAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dispSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        int currentpos = 0;
        
        dispSpinAdapter.add(getResources().getString(R.string.txt_marker_mode_latest));
        if (dispMode.equals("latest"))
        	currentpos = 0;
        
        dispSpinAdapter.add(getResources().getString(R.string.txt_marker_mode_today));
        if (dispMode.equals("today"))
        	currentpos = 1;

        dispSpinAdapter.add(getResources().getString(R.string.txt_marker_mode_all));
        if (dispMode.equals("all"))
        	currentpos = 2;
        
        dispSpinAdapter.add(getResources().getString(R.string.txt_marker_mode_manual));
        if (dispMode.equals("manual"))
        	currentpos = 3;
        
        if (!dispMode.equals("manual")) {
        	numSpinner.setVisibility(View.GONE);        
        	dateSpinner.setVisibility(View.GONE);
        	numText.setVisibility(View.GONE);
        	dateText.setVisibility(View.GONE);
        } else {
        	numSpinner.setVisibility(View.VISIBLE);        
        	dateSpinner.setVisibility(View.VISIBLE); 
        	numText.setVisibility(View.VISIBLE);
        	dateText.setVisibility(View.VISIBLE);
            setupNumSpinner(numSpinner);
            setupDateSpinner(dialogView, dateSpinner);
        }
        
        modeSpinner.setAdapter(dispSpinAdapter);
        modeSpinner.setPrompt(getResources().getString(R.string.txt_marker_mode));
        modeSpinner.setSelection(currentpos);
        modeSpinner.setOnItemSelectedListener(
        		new MarkerModeSelectedListener(this, numSpinner, dateSpinner, numText, dateText, dialogView));	        	
        
        ListView listView = (ListView)dialogView.findViewById(R.id.listview);
        listView.setAdapter(new MarkerListAdapter(this));
        listView.setOnItemClickListener(new ListSelectionListener(this));
		MarkerListAdapter markerListAdapter = (MarkerListAdapter)listView.getAdapter();
		// Marks the list rows from the snapshot so they match the stored entry and date when the
		// dialog opens.
		markerListAdapter.refreshEntryFlags(dispEntry, dispDate);
        
        return new AlertDialog.Builder(context)
        	.setView(dialogView)
            .setTitle(getResources().getString(R.string.txt_select_marker))
            .setPositiveButton(getResources().getString(R.string.txt_ok)
            	,new DisplayModeConfirmListener(this, markerListAdapter))
            .setNegativeButton(getResources().getString(R.string.txt_cancel)
            	,new CancelOptionListener(this))
        .create();
    }

	/**
	 * A screen-bright wake lock keeps the display on while tracking. It is created once and
	 * acquired on each start; the service then gets the LOCAL_REQ command.
	 */
	final void startLocationService()
    {
    	if (debugEnabled)
    		Logger.init();
    	
    	if (wakeLock == null) {
    		PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
    		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "LOCMNG");
    	}
    	wakeLock.acquire();

    	Intent intent = new Intent(context, LocationService.class);
    	intent.putExtra("CMD", "LOCAL_REQ");

    	startService(intent);
    }
    
    final void stopLocationService()
    {
    	if (debugEnabled)
    		Logger.init();
    	
    	// Releases only while the lock is held, because releasing an unheld reference-counted lock
    	// throws.
    	if (wakeLock != null) {
    		if (wakeLock.isHeld())
    			wakeLock.release();
    	}

    	Intent intent = new Intent(context, LocationService.class);
    	intent.putExtra("CMD", "LOCAL_STOP_REQ");

    	startService(intent);
    }
    
	/**
	 * Sets the flag before showing the dialog, so a pause and resume in between still restores the
	 * spinner.
	 */
	final void showProgress() {
		
		progressShowing = true;
        showDialog(DIALOG_PROGRESS);		
	}
	
	/**
	 * False whenever extensions are disabled by flag, without asking PackageManager.
	 */
	private boolean hasDistanceExt() {
		boolean ret = false;
		if (LocMngFlags.extensionEnabled)
			ret = isSignatureOk("com.appspot.locmnglite.ext.distance");
		
		return ret;
	}
	
	/**
	 * Request code 1 is handled in onActivityResult, which offers the recognised phrases for
	 * selection.
	 */
	static void startVoiceInput(LocMngActivity activity) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		activity.startActivityForResult(intent, 1);
	}
	
	static void moveToHome(LocMngActivity activity) {
		// home_pos holds "lat,lon" in degrees; split with limit -1 keeps empty fields, so a
		// malformed value fails in parseDouble or indexing rather than being silently shortened.
		String[] t = LocationProvider.getSetting(activity.context, "home_pos").split(",", -1);
		GeoPoint p = new GeoPoint((int)(Double.parseDouble(t[0])*1E6)
				,(int)(Double.parseDouble(t[1])*1E6));
		activity.mapView = (LocationMapView) activity.findViewById(R.id.mapview);
		activity.moveTo(p);
	}
	
	/**
	 * Built and shown directly instead of through showDialog, so it is not tracked by
	 * currentDialogId or removed by onDismiss.
	 */
	static void showAddEntryDialog(LocMngActivity activity) {
		LayoutInflater layout_inflater = LayoutInflater.from(activity.context);
		View layout = layout_inflater.inflate(R.layout.dialog_add,
				(ViewGroup) activity.findViewById(R.id.layout_root));
		
		TextView t = (TextView)layout.findViewById(R.id.text_name);
		t.setText(activity.getResources().getString(R.string.txt_nickname));
		EditText edit = (EditText)layout.findViewById(R.id.edit_name);
		
		new AlertDialog.Builder(activity.context)
			.setView(layout)
			.setTitle("add entry")
			.setPositiveButton("OK", new AddLocalUserListener(activity, edit))
			.setNegativeButton("No", new CancelDialogListener(activity))
			.create()
			.show();
	}
	
	/**
	 * Required by MapActivity; this screen never shows driving routes.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Request 1 shows the speech results in a list handled by SelectItemEnterListener. Request 2
	 * is the license screen: OK stores the agreement, and anything else finishes the activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		switch(requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				ArrayList<String> matches = data.getStringArrayListExtra(
						RecognizerIntent.EXTRA_RESULTS);
				CharSequence[] matchesArray = matches.toArray(new CharSequence[matches.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				AlertDialog alert = builder.setTitle(getResources().getString(R.string.txt_select))
				.setItems(matchesArray, new SelectItemEnterListener(this, matchesArray))
				.create();
				alert.show();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK)
				LocationProvider.putSetting(context, "license", "agree");
			else
				finish();
			break;
		}
	}
	
	/**
	 * Ids for showDialog. Most dialogs created below install dismiss listeners that remove the
	 * dialog, so the next showDialog rebuilds it with fresh data and arguments.
	 */
	static final int 
	DIALOG_INFORMATION = 2
	,DIALOG_GOOGLE_ACCOUNTS = 16
	,DIALOG_PROGRESS = 17
	,DIALOG_ADDRESS = 8
	,DIALOG_ENTRY_LIST = 9
	,DIALOG_ADD_FRIEND = 11
	,DIALOG_EDIT_FRIEND_MENU = 12
	,DIALOG_EDIT_FRIEND = 14
	,DIALOG_MAIN_MENU = 15
	,DIALOG_DELETE_DEVICE = 19
	,DIALOG_REMOVE_ALL = 20
    ,DIALOG_RECV_INFO = 21
    ,DIALOG_ITEM_MENU = 22
    ,DIALOG_FRIEND_LIST = 23
    ,DIALOG_LICENSE = 24
    ,DIALOG_DISP_MARKER = 25
    ,DIALOG_REQUEST = 27
 	,DIALOG_SEND_TO = 28
	,DIALOG_SEND_MSG = 29
	,DIALOG_SEND_TEXT= 30
	,DIALOG_SEND_CONFIRM= 31
	,DIALOG_NOTIFY= 32
	,DIALOG_ON_TAP=33
	,DIALOG_NEED_LOGIN=34
	,DIALOG_SEND_PING=35
	,DIALOG_SEND_INVITATION=36
	,DIALOG_INVITATION=37
	,DIALOG_MESSAGE=38
	,DIALOG_SEND_INFO=39
	,DIALOG_POINT_ACTION=40
	,DIALOG_EXT_MODE_SELECT=41
    ; 
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installs the crash handler before the platform checks, so failures thrown during setup
		// are reported too.
		super.onCreate(savedInstanceState);
		
		if (debugEnabled)
			Logger.init();
		
		if (crashReportEnabled) {
			Context ctx = getApplicationContext();
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ctx));
		}
		
		requireConfig("https://server.example", "SERVER_URL");
		requireConfig("YOUR_GCM_SENDER_ID", "SENDER_ID");
		
	    // Refuses to run below API level 8 by throwing, which ends the activity at creation.
	    int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 8)
            throw new UnsupportedOperationException( "Device must be at least API Level 8 (instead of " + sdkInt + ")" );

        PackageManager pm = getPackageManager();
        try {
            // Push registration needs the com.google.android.gsf package, so its absence is fatal;
            // checkManifest then verifies the manifest entries the GCM library needs.
            pm.getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
        }
        com.google.android.gcm.GCMRegistrar.checkManifest(this);
        
		registerReceiver(updateReceiver, new IntentFilter("com.appspot.locmnglite.UPDATE_UI"));
		registerReceiver(authReceiver, new IntentFilter("com.appspot.locmnglite.AUTH_PERMISSION"));		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// requestWindowFeature must come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.map);

		mapView = (LocationMapView) findViewById(R.id.mapview);
		// The zoom saved by onPause; parseInt throws if the stored value is not an integer.
		mapView.getController().setZoom(
				Integer.parseInt(LocationProvider.getSetting(context, "zoom_level")));
		mapView.setBuiltInZoomControls(true);
		mapView.invalidate();
		mapView.requestFocus();
		
        Button btn = (Button)findViewById(R.id.btn_entry);	        
		btn.setOnClickListener(new ShowDialog25ClickListener(this));
		
		btn = (Button)findViewById(R.id.btn_pos);
		btn.setOnClickListener(new EmptyClickListener2(this));
		
		// The position button doubles as the map's coordinate readout.
		mapView.setCoordinateView(btn);
		
        ImageButton imageBtn = (ImageButton)findViewById(R.id.btn_menu);	        
		imageBtn.setOnClickListener(new ShowDialogClickListener(this));
			            
        imageBtn = (ImageButton)findViewById(R.id.btn_find);	        
		imageBtn.setOnClickListener(new ProviderCheckListener(this));
		
        LinearLayout llExt = (LinearLayout)findViewById(R.id.ll_ext);
        llExt.setVisibility(View.GONE);	        
		
        imageBtn = (ImageButton)findViewById(R.id.btn_cur);	        
        imageBtn.setOnClickListener(new ToggleTrackingListener(this));
         
        searchText = (EditText)findViewById(R.id.edit_text);
        searchText.setOnKeyListener(new EnterKeyListener(this));	        
            	
        /* voice input */
        try {
			// Voice input is enabled only when some activity can handle the speech-recognition
			// intent; any failure in the query counts as unavailable.
			hasVoiceRecognizer = (getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() != 0);
			
		} catch(Exception e) {
			hasVoiceRecognizer = false;
		}
    	imageBtn = (ImageButton)findViewById(R.id.btn_voice);	        
   		imageBtn.setOnClickListener(new RefreshClickListener(this));       	
    	imageBtn.setEnabled(hasVoiceRecognizer);       	
        
    	mapView.requestFocus();

		// Kept for onResume, which reads its extras once and clears it.
		pendingIntent = getIntent();
		
		// Restores the centre saved by onPause, unless last_pos is "none".
		String lastPos = LocationProvider.getSetting(context, "last_pos");
		if (!lastPos.equals("none")) {
			String[] t = lastPos.split(",", -1);
			
			GeoPoint p = new GeoPoint((int)(Double.parseDouble(t[0])*1E6)
					,(int)(Double.parseDouble(t[1])*1E6));
			mapView = (LocationMapView) findViewById(R.id.mapview);
			moveTo(p);
		}
	}
   
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Recorded so onDismiss removes this dialog; a null return makes showDialog show nothing.
		currentDialogId = id;
		Dialog dialog = null;
		
		switch(id) {
		// Groups are Map, Marker and Friend, plus Extension when extensions are enabled; the
		// Extension group has no children unless the distance extension is present.
		// ExpandableChildClickListener receives group and child positions, so the order in which
		// items are added here fixes their meaning.
		case DIALOG_MAIN_MENU: {
			LayoutInflater factory = LayoutInflater.from(context);
            View dialogView = factory.inflate(R.layout.dialog_menu,
            		(ViewGroup) findViewById(R.id.layout_root));
            
            List groups = new ArrayList();
            List children = new ArrayList();
            Map curGroupMap, curChildrenMap;
            
            curGroupMap = new HashMap();
            groups.add(curGroupMap);
            curGroupMap.put("NAME", getResources().getString(R.string.txt_map));
            List childrenItem = new ArrayList();
            curChildrenMap = new HashMap();
            childrenItem.add(curChildrenMap);
            curChildrenMap.put("NAME", getResources().getString(R.string.txt_address));
            curChildrenMap = new HashMap();
            childrenItem.add(curChildrenMap);
            // The label offers the opposite of the current mode.
            if (satelliteMode)
            	curChildrenMap.put("NAME", getResources().getString(R.string.txt_map_mode));
            else
            	curChildrenMap.put("NAME", getResources().getString(R.string.txt_satellite_mode));
            curChildrenMap = new HashMap();
            childrenItem.add(curChildrenMap);
            curChildrenMap.put("NAME", getResources().getString(R.string.txt_goto_home));
            children.add(childrenItem);

            curGroupMap = new HashMap();
            groups.add(curGroupMap);
            curGroupMap.put("NAME", getResources().getString(R.string.txt_marker));
            childrenItem = new ArrayList();
            curChildrenMap = new HashMap();
            childrenItem.add(curChildrenMap);
            curChildrenMap.put("NAME", getResources().getString(R.string.txt_select));
            curChildrenMap = new HashMap();
            childrenItem.add(curChildrenMap);
            curChildrenMap.put("NAME", getResources().getString(R.string.txt_list));
            children.add(childrenItem);
            
            curGroupMap = new HashMap();
            groups.add(curGroupMap);
            curGroupMap.put("NAME", getResources().getString(R.string.txt_friend));
            childrenItem = new ArrayList();
            curChildrenMap = new HashMap();
            childrenItem.add(curChildrenMap);
            curChildrenMap.put("NAME", getResources().getString(R.string.txt_add));
            curChildrenMap = new HashMap();
            childrenItem.add(curChildrenMap);
            curChildrenMap.put("NAME", getResources().getString(R.string.txt_modify_remove));
            children.add(childrenItem);

            if (LocMngFlags.extensionEnabled) {
                curGroupMap = new HashMap();
                groups.add(curGroupMap);
                curGroupMap.put("NAME", getResources().getString(R.string.txt_ext_mode));
                childrenItem = new ArrayList();
                
                if (hasDistanceExt()) {
	                curChildrenMap = new HashMap();
	 	            childrenItem.add(curChildrenMap);
	 	            curChildrenMap.put("NAME", getResources().getString(R.string.txt_ext_mode_select));
                }
                  
	            children.add(childrenItem);
            }
            
            SimpleExpandableListAdapter adapter = 
            	new SimpleExpandableListAdapter(this,
                 groups, 
                 android.R.layout.simple_expandable_list_item_1,
                 new String[] {"NAME"},
                 new int[] {android.R.id.text1},
                 children, 
                 android.R.layout.simple_expandable_list_item_1,
                 new String[] {"NAME"},
                 new int[] { android.R.id.text1, android.R.id.text2 }
             );
 
             ExpandableListView lv = (ExpandableListView)dialogView.findViewById(R.id.lst);
             lv.setAdapter(adapter);
             lv.setOnChildClickListener(new ExpandableChildClickListener(this));
             dialog = new AlertDialog.Builder(context)
            	.setView(dialogView)
                .setTitle("MENU")
                .create();
			dialog.setOnDismissListener(new RemoveDialog15DismissListener(this));
            dialog.setOnCancelListener(new RemoveDialog15CancelListener(this));
            return dialog;
		}
		
		case DIALOG_ADD_FRIEND: {
			// With four or more stored accounts a toast is shown and no dialog is created.
			if (LocationProvider.getAccounts(context).size() >= 4) {
				Toast.makeText(context, getResources().getString(R.string.txt_max_accounts), Toast.LENGTH_SHORT).show();
				return null;
			}
			
			String addAccount = args.getString("account");
			String addNickName = args.getString("nickname");
			Boolean enableFriend = args.getBoolean("enable_friend");
			Boolean enableMsg = args.getBoolean("enable_msg");
			
	        LayoutInflater factory = LayoutInflater.from(context);
            View dialogView = factory.inflate(R.layout.dialog_add_friend,
            		(ViewGroup) findViewById(R.id.layout_root));
            
            EditText name = (EditText)dialogView.findViewById(R.id.edit_name);
            // Trims, lowercases in the English locale and keeps the part before "@", so " Bob@Mail
            // " becomes "bob"; the account field gets the same treatment.
            String nm = addNickName.trim().toLowerCase(Locale.ENGLISH).split("@")[0];
            name.setText(nm);
            name.setSelection(nm.length());
            
            EditText account = (EditText)dialogView.findViewById(R.id.edit_account);
            String ac = addAccount.trim().toLowerCase(Locale.ENGLISH).split("@")[0];
            account.setText(ac);
            account.setSelection(ac.length());
            
			CheckBox cb = (CheckBox)dialogView.findViewById(R.id.checkbox_loc);
			cb.setChecked(enableFriend);
				
			CheckBox cbMsg = (CheckBox)dialogView.findViewById(R.id.checkbox_msg);
			cbMsg.setChecked(enableMsg);
				
			if (!LocMngFlags.messagingEnabled)
				cbMsg.setVisibility(View.GONE); 
			
            dialog = new AlertDialog.Builder(context)
           	.setView(dialogView)
               .setTitle(getResources().getString(R.string.txt_add_friend))
               .setPositiveButton(getResources().getString(R.string.txt_ok)
            	,new AddAccountListener(this, name, account, cb, cbMsg))
               .setNegativeButton("Cancel"
               	,new CancelButtonListener(this))
           .create();
            
            dialog.setOnDismissListener(new RemoveDialog11DismissListener(this));
            dialog.setOnCancelListener(new RemoveDialog11CancelListener(this));
            return dialog;
		}
		
		case DIALOG_EDIT_FRIEND_MENU: {
			int procId = args.getInt("proc_id");
			final CharSequence[] accountItems = {getResources().getString(R.string.txt_modify), getResources().getString(R.string.txt_remove)};							

			dialog = new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.txt_marker))
				.setItems(accountItems, new ItemChoiceListener(this, accountItems, procId))
	        .create();
			dialog.setOnDismissListener(new RemoveDialog12DismissListener(this));
            dialog.setOnCancelListener(new RemoveDialog12CancelShowDialog23Listener(this));                
			return dialog;
		}
		
		case DIALOG_EDIT_FRIEND: {
			int procId = args.getInt("proc_id");
			
	        LayoutInflater factory = LayoutInflater.from(context);
            View dialogView = factory.inflate(R.layout.dialog_add_friend,
            		(ViewGroup) findViewById(R.id.layout_root));
            EditText name = (EditText)dialogView.findViewById(R.id.edit_name);
            EditText account = (EditText)dialogView.findViewById(R.id.edit_account);

			// An unknown id leaves dialog null, so showDialog shows nothing.
			Map accountMap = LocationProvider.getAccountById(context, procId);
			
			if (accountMap == null) {
				dialog = null;
			} else {
				String nm = (String)accountMap.get("name");
				String ac = (String)accountMap.get("account");
				int _id = Integer.parseInt((String)accountMap.get("_id"));
				
				String stats = (String)accountMap.get("status");
				
				// The status string holds both permission flags, which are parsed separately to
				// pre-check the boxes; the old values go to EditAccountListener for comparison.
				Boolean locationAllowed = AppUtil.parseLocationFlag(stats);
				Boolean messageAllowed = AppUtil.parseMessageFlag(stats);
							
				name.setText(nm);
				name.setSelection(nm.length());
	
				// Only the part before "@" is editable.
				String accountUser = ac.split("@")[0];
				account.setText(accountUser);
				account.setSelection(account.getText().length());
	
				CheckBox cb = (CheckBox)dialogView.findViewById(R.id.checkbox_loc);
				cb.setChecked(locationAllowed);
					
				CheckBox cbMsg = (CheckBox)dialogView.findViewById(R.id.checkbox_msg);
				cbMsg.setChecked(messageAllowed);
					
				if (!LocMngFlags.messagingEnabled)
					cbMsg.setVisibility(View.GONE); 
						
	            dialog = new AlertDialog.Builder(context)
	           	.setView(dialogView)
	               .setTitle(getResources().getString(R.string.txt_modify_friend))
	               .setPositiveButton(getResources().getString(R.string.txt_ok)
	            	,new EditAccountListener(this, name, account, cb, cbMsg, nm, ac, locationAllowed, messageAllowed, _id))
	               .setNegativeButton("Cancel"
	               	,new CancelChoiceListener(this))
	           .create();
	           
	           dialog.setOnDismissListener(new RemoveDialog14DismissListener(this, procId));
	           dialog.setOnCancelListener(new ShowDialog23CancelListener(this, procId));                
			}
           return dialog;
		}
		
		case DIALOG_FRIEND_LIST: {
			LayoutInflater layout_inflater = LayoutInflater.from(this);
            View view = layout_inflater.inflate(R.layout.dialog_friend,
            	        (ViewGroup) findViewById(R.id.layout_root));
 
            ListView lst = (ListView)view.findViewById(R.id.listview);
            FriendAdapter friendAdapter = new FriendAdapter(this);
            lst.setAdapter(friendAdapter);
            lst.setOnItemClickListener(new ListItemClickListener(this));
            
            dialog = new AlertDialog.Builder(this)
            .setView(view)
            .setTitle(getResources().getString(R.string.txt_select_friend))
            .create();
            
            dialog.setOnDismissListener(new RemoveDialog23DismissListener(this));            
            dialog.setOnCancelListener(new RemoveDialog23CancelListener(this));            
            return dialog;
		}
		
		case DIALOG_ITEM_MENU: {
            int procId = args.getInt("proc_id");
            
			CharSequence[] items;
			String nm;
						
			// Menu items follow the friend's permissions: find location, send message, or both,
			// always ending with remove. The own _self row only offers remove.
			Map historyRow = LocationProvider.getLocationHistoryById(context, procId); 

			if (historyRow != null)
				nm = (String)historyRow.get("entry");
			else
				nm = "none";
			
            // When the row is missing, permissions are looked up under the name "none".
            Boolean locationAllowed = LocationProvider.isLocationAllowed(context, historyRow != null ? (String)historyRow.get("name") : nm);
            Boolean messageAllowed = LocationProvider.isMessageAllowed(context, historyRow != null ? (String)historyRow.get("name") : nm);
            
			if (!nm.equals("_self")) {
    			if (locationAllowed && messageAllowed) {	    					
            		items = new CharSequence[] {
            				getResources().getString(R.string.txt_find_loc)
            				,getResources().getString(R.string.txt_send_message)
    						,getResources().getString(R.string.txt_remove)												
						};
			} else {
				if (locationAllowed)	    					
            		items = new CharSequence[] {
            				getResources().getString(R.string.txt_find_loc)
    						,getResources().getString(R.string.txt_remove)												
						};
				else {
					if (messageAllowed)
						items = new CharSequence[] {
	    						getResources().getString(R.string.txt_send_message)
	    						,getResources().getString(R.string.txt_remove)													
	    				};
					else
						items = new CharSequence[] {
								getResources().getString(R.string.txt_remove)
	    				};						
				}
			}
		} else 
			items =	new CharSequence[] {
					getResources().getString(R.string.txt_remove)
			};							
			
			String itemName = LocationProvider.getNameByAccount(context, nm);
			dialog = new AlertDialog.Builder(context)
				.setTitle(itemName)
				.setItems(items, new ItemActionListener(this, items, procId, itemName))
        .create();
			dialog.setOnDismissListener(new RemoveDialog22DismissListener(this));
            dialog.setOnCancelListener(new RemoveDialog22CancelListener(this));			 
            return dialog;
		}
            
		case DIALOG_DISP_MARKER:
            dialog = createDispMarkerDialog();
            dialog.setOnDismissListener(new RemoveDialog25DismissListener(this));            
            dialog.setOnCancelListener(new RemoveDialog25CancelListener(this));            
            return dialog;

		case DIALOG_LICENSE: {
	        LayoutInflater factory = LayoutInflater.from(context);
            View dialogView = factory.inflate(R.layout.license,
            		(ViewGroup) findViewById(R.id.layout_root));
            
            dialog = new AlertDialog.Builder(context)
            .setView(dialogView)
            .setTitle(getResources().getString(R.string.txt_license))
            .setPositiveButton(
            	getResources().getString(R.string.txt_agree)
            	,new LicenseAgreeListener(this))
            .setNegativeButton(
            	getResources().getString(R.string.txt_disagree)
            	,new ExitCancelListener(this))
        .create();
			
			dialog.setOnDismissListener(new DismissListener(this));
			dialog.setOnCancelListener(new RemoveDialog24CancelListener(this));
			return dialog;
		}
			            
		// With no matching accounts, two toasts are shown, the add-account settings screen is
		// opened and the activity finishes; break then reaches the final return null.
		case DIALOG_GOOGLE_ACCOUNTS: {
			final String[] accounts = getGoogleAccounts();

			if (accounts.length == 0) {
				Toast.makeText(context, getResources().getString(R.string.txt_no_account), Toast.LENGTH_LONG).show();
				Toast.makeText(context, getResources().getString(R.string.txt_make_google_account), Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
				startActivity(intent);
				finish();
				break;
			}
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.txt_login))
			.setSingleChoiceItems(accounts, noValue, new EmptyClickListener(this))
			.setPositiveButton("OK", new ProviderSelectClickListener(this, accounts))
		    .create();
		
			dialog.setOnDismissListener(new EmptyDismissListener(this));
			dialog.setOnCancelListener(new EmptyCancelListener(this));
			return dialog;
		}
		
		case DIALOG_INFORMATION:
			 dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_information))
				.setMessage("version " + AppUtil.getAppVersion(context))
            .create();
			
			dialog.setOnDismissListener(new EmptyDismissCallback(this));
	        return dialog;

		case DIALOG_ADDRESS:			
			dialog = new AlertDialog.Builder(this)
            .setTitle("Address")
            .setMessage(dialogAddress)
            .setPositiveButton(
            		"OK",
            		new RemoveDialog8ClickListener(this))
            .create();
						
			dialog.setOnDismissListener(new EmptyDismissListener2(this));
			dialog.setOnCancelListener(new RemoveDialog8ClickListener(this));
			return dialog;	
			
		// Not cancelable, so only dismissProgress or the timeout path closes it;
		// RefreshOnDismissListener runs when it is dismissed.
		case DIALOG_PROGRESS: {
	    	if (debugEnabled)
	    		Logger.logError("LocMngActivity", "-->DIALOG_PROGRESS");

			ProgressDialog progress = new ProgressDialog(context);
			dialog = progress;
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(false);
			progress.setCancelable(false);
			progress.setOnDismissListener(new RefreshOnDismissListener(this));
			return dialog;
		}
		
		case DIALOG_DELETE_DEVICE: {
			int procId = args.getInt("proc_id");

			dialog = new AlertDialog.Builder(context)
            .setTitle(getResources().getString(R.string.txt_remove_confirm))
            .setPositiveButton(getResources().getString(R.string.txt_yes)
            	,new DeviceDeleteClickListener(this, procId))
            .setNegativeButton(getResources().getString(R.string.txt_cancel)
            	,new CancelListener(this))
        .create();
			
			dialog.setOnDismissListener(new RemoveDialog19DismissListener(this, procId));
            dialog.setOnCancelListener(new ShowDialog23ProcIdCancelListener(this, procId));            			
            return dialog;
		}
            
		case DIALOG_REMOVE_ALL: {
			int procId = args.getInt("proc_id");
			dialog = new AlertDialog.Builder(context)
            .setTitle(getResources().getString(R.string.txt_remove_confirm))
            .setPositiveButton(getResources().getString(R.string.txt_yes)
            	, new RemoveItemClickListener(this, procId))
            		
            .setNegativeButton(getResources().getString(R.string.txt_cancel)
            	, new CancelDialogListener2(this))
        .create();			
			
			dialog.setOnDismissListener(new RemoveDialog20DismissListener(this));
            dialog.setOnCancelListener(new RemoveDialog20CancelListener(this));            			
            return dialog;
		}

		case DIALOG_ENTRY_LIST:
			dialog = createMarkerDialog();
			dialog.setOnDismissListener(new RemoveDialog9DismissListener(this));
			dialog.setOnCancelListener(new RemoveDialog9CancelListener(this));
			return dialog;
             
		case DIALOG_MESSAGE: {
			LayoutInflater layout_inflater = LayoutInflater.from(context);
	        View dialogMessageView = layout_inflater.inflate(R.layout.dialog_message,
	        		(ViewGroup) findViewById(R.id.layout_root));

	        TextView nameTextView = (TextView)dialogMessageView.findViewById(R.id.name);
	        TextView messageTextView = (TextView)dialogMessageView.findViewById(R.id.msg);
	        TextView timeTextView = (TextView)dialogMessageView.findViewById(R.id.time);

	        NotificationManager notification_manager =
	           (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);		

	        // Hashing the message id string gives the same notification id each time for the same
	        // message, which the buttons use to cancel it.
	        int notificationId = args.getString("id").hashCode();		
	        String from = LocationProvider.getNameByAccount(context, args.getString("from"));
	        String message = args.getString("message"); 
	        // Only the first two "-"-separated fields of the formatted send time are shown, joined
	        // as "a:b".
	        String[] sndParts = AppUtil.formatTime(Long.parseLong(args.getString("snd_time"))).split("-", -1);
	        
	        nameTextView.setText(from);
	        messageTextView.setText(message);
	        timeTextView.setText(getResources().getString(R.string.txt_send) + " " + sndParts[0] + ":" + sndParts[1]);

	        dialog = new AlertDialog.Builder(context)
	    	.setView(dialogMessageView)
	        .setTitle(getResources().getString(R.string.txt_message))
            .setPositiveButton(
              getResources().getString(R.string.txt_reply)
              ,new ShowNamedDialogListener(this, from, notification_manager, notificationId))
	        .setNegativeButton(
	          	getResources().getString(R.string.txt_cancel)
	           	,new CancelNotificationListener(this, notification_manager, notificationId))
	        .create();

	        dialog.setOnDismissListener(new RemoveDialog38DismissListener(this));
	        dialog.setOnCancelListener(new QuietCancelListener(this));
	        return dialog;
		}
		
	    case DIALOG_INVITATION: {
			LayoutInflater layout_inflater = LayoutInflater.from(context);
	        View dialogInvitationView = layout_inflater.inflate(R.layout.dialog_invitation,
	        		(ViewGroup) findViewById(R.id.layout_root));

	        TextView messageTextView = (TextView)dialogInvitationView.findViewById(R.id.msg);
	        TextView fromTextView = (TextView)dialogInvitationView.findViewById(R.id.from);
	        TextView inviTimeTextView = (TextView)dialogInvitationView.findViewById(R.id.time);

	        NotificationManager notification_manager =
	           (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);		

	        int notificationId = args.getString("id").hashCode();		
	        String fromName = args.getString("from");
	        fromName = LocationProvider.getNameByAccount(context, fromName);
	        
	        // A sender who is not a stored friend is shown by the raw account.
	        if (fromName == null)
	        	fromName = args.getString("from");
	        	        
	        String title = getResources().getString(R.string.txt_invitation);  
	        String message = args.getString("message"); 
	        String[] sndParts = AppUtil.formatTime(Long.parseLong(args.getString("snd_time"))).split("-", -1);
	        
	        fromTextView.setText(fromName);
	        messageTextView.setText(message);
	        inviTimeTextView.setText(getResources().getString(R.string.txt_send) + " " + sndParts[0] + ":" + sndParts[1]);

	        dialog = new AlertDialog.Builder(context)
	    	.setView(dialogInvitationView)
	        .setTitle(title)
            .setPositiveButton(
              getResources().getString(R.string.txt_do_register)
              ,new ConfirmAndCancelNotificationListener(this, args.getString("from"), fromName, notification_manager, notificationId))
	        .setNegativeButton(
	          	getResources().getString(R.string.txt_donot_register)
	           	,new DismissNamedNotificationListener(this, fromName, notification_manager, notificationId))
	        .create();

	        dialog.setOnDismissListener(new RemoveDialog37DismissListener(this));
	        dialog.setOnCancelListener(new EmptyCancelListenerH(this));
	        return dialog;
	    }
	        
		case DIALOG_RECV_INFO: {
	        if (debugEnabled) 
	        	Logger.logError("LocMngActivity", " dialog_recv_info");
	        
			LayoutInflater layout_inflater = LayoutInflater.from(context);
	        View dialogInfoView = layout_inflater.inflate(R.layout.dialog_recv_info,
	        		(ViewGroup) findViewById(R.id.layout_root));

	        TextView textView = (TextView)dialogInfoView.findViewById(R.id.msg);
	        TextView infoTimeView = (TextView)dialogInfoView.findViewById(R.id.time);

	        NotificationManager notification_manager =
	           (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

	        int infoNotificationId = args.getString("id").hashCode();		
	        String message = args.getString("message"); 			
	        String[] parts = AppUtil.formatTime(Long.parseLong(args.getString("snd_time"))).split("-", -1);
	        textView.setText(message);
	        infoTimeView.setText(getResources().getString(R.string.txt_send) + " " + parts[0] + ":" + parts[1]);
			dialog = 
				new AlertDialog.Builder(context)
					.setView(dialogInfoView)
					.setTitle(getResources().getString(R.string.txt_info_from_server))
					.setPositiveButton(getResources().getString(R.string.txt_ok)
			            ,new DismissNotificationListener(this, notification_manager, infoNotificationId))
					.create();

			dialog.setOnDismissListener(new RemoveDialog21DismissListener(this));
            dialog.setOnCancelListener(new EmptyCancelCallback(this));			
			
			return dialog;
		}
			            
		case DIALOG_SEND_INFO:
			// Builds the broadcast-to-all dialog only when serverInfoEnabled; otherwise dialog
			// stays null.
			if (LocMngFlags.serverInfoEnabled) {
				
				if (LocMngFlags.serverInfoEnabled) {		
					if (debugEnabled) 
						Logger.logError("LocMngActivity", " dialog_send_info_from_server()");
				
					LayoutInflater inflater = LayoutInflater.from(context);
					View infoView = inflater.inflate(R.layout.dialog_sendmsg,
						(ViewGroup) findViewById(R.id.layout_root));

					CheckBox infoCbox = (CheckBox)infoView.findViewById(R.id.checkbox_loc);
					infoCbox.setVisibility(View.GONE);
				
					TextView infoTargetTextView = (TextView)infoView.findViewById(R.id.text_sendto);
					infoTargetTextView.setText("ALL USER");				
				
					Spinner infoSpinner = (Spinner)infoView.findViewById(R.id.spinner_sendto);
					infoSpinner.setVisibility(View.GONE);
					EditText infoText =  (EditText)infoView.findViewById(R.id.edit_txt);
				    dialog = new AlertDialog.Builder(context)
				    	.setView(infoView)
				    	.setTitle(getResources().getString(R.string.txt_send_message))
				        .setPositiveButton(getResources().getString(R.string.txt_ok)
			            ,new SendToAllListener(this, infoText))
				        .setNegativeButton(getResources().getString(R.string.txt_cancel), new CancelDialogListener6(this))
				    .create();
				} else
					dialog = null;
				dialog.setOnDismissListener(new RemoveDialog39DismissListener(this));                
				dialog.setOnCancelListener(new EmptyCancelListenerG(this));                
			}
			return dialog;
			
		case DIALOG_POINT_ACTION: {
			// The entry key arrives under "plane" and the item index under "index"; both go to
			// PointActionListener.
			String pointEntry = args.getString("plane");
			int currentOverlay = args.getInt("index");
			
			CharSequence[] itemCaptions = {
					getResources().getString(R.string.txt_remove)
					,getResources().getString(R.string.txt_split)
					,getResources().getString(R.string.txt_distance_from_here)
			};							
			
			dialog = new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.txt_marker))
				.setItems(itemCaptions, new PointActionListener(this, pointEntry, itemCaptions, currentOverlay)) 
				.create();
			
			dialog.setOnDismissListener(new RemoveDialog40DismissListener(this));                
			dialog.setOnCancelListener(new RemoveDialog40CancelListener(this));                
			return dialog;
		}
			 
		case DIALOG_EXT_MODE_SELECT: {
            CharSequence[] modeSelectItems;
			List modeSelectItemList = new ArrayList();

			// "none" is always at index 0, and distance follows only when the extension is
			// present; ModeSelectListener receives the captions.
			modeSelectItemList.add(getResources().getString(R.string.txt_none));
			
			if (hasDistanceExt()) {
				modeSelectItemList.add(getResources().getString(R.string.txt_ext_mode_distance));				
			}
            
            modeSelectItems = (CharSequence[])modeSelectItemList.toArray(new CharSequence[modeSelectItemList.size()]);
			dialog = new AlertDialog.Builder(context)
	            .setTitle(getResources().getString(R.string.txt_ext_mode_select))
	        	.setItems(modeSelectItems, new ModeSelectListener(this , modeSelectItems))					
	        .create();
	        dialog.setOnDismissListener(new RemoveDialog41DismissListener(this));                
	        dialog.setOnCancelListener(new RemoveDialog41CancelListener(this));                
			return dialog;
		}
			
		case DIALOG_REQUEST: {
			CharSequence[] dispItems;
			List liDispItems = new ArrayList();
			
			liDispItems.add(getResources().getString(R.string.txt_find_loc));
			liDispItems.add(getResources().getString(R.string.txt_send_message));
			
			// The invitation item appears only when the signed invitation extension is installed.
			if (LocMngFlags.extensionEnabled) {
				if (isSignatureOk("com.appspot.locmnglite.ext.invitation"))				
					liDispItems.add(getResources().getString(R.string.txt_invitation));				
			}
            
			dispItems = (CharSequence[])liDispItems.toArray(new CharSequence[liDispItems.size()]);

			dialog = new AlertDialog.Builder(context)
            	.setTitle(getResources().getString(R.string.txt_request))
        		.setItems(dispItems, new MenuSelectionListener(this, dispItems))					
        	.create();
			
			dialog.setOnDismissListener(new RemoveDialog27DismissListener(this));                
			dialog.setOnCancelListener(new EmptyCancelListenerA(this));
			return dialog;
		}

		case DIALOG_SEND_TO:
			dialog = createSendToDialog();
			dialog.setOnDismissListener(new RemoveDialog28DismissListener(this));                
			dialog.setOnCancelListener(new EmptyCancelListenerB(this));
			return dialog;
			
		case DIALOG_SEND_MSG:
        	dialog = createSendMsgDialog();
        	dialog.setOnDismissListener(new RemoveDialog29DismissListener(this));
			dialog.setOnCancelListener(new EmptyCancelListenerC(this));
        	return dialog;
			
		case DIALOG_SEND_TEXT: {
			String nickName = args.getString("name");
			
			LayoutInflater layout_inflater = LayoutInflater.from(context);
	        View msgView = layout_inflater.inflate(R.layout.dialog_sendmsg2,
	        	(ViewGroup) findViewById(R.id.layout_root));
	        
	        EditText msgText =  (EditText)msgView.findViewById(R.id.edit_txt);

			dialog = new AlertDialog.Builder(context)
		    	.setView(msgView)
		    	.setTitle(nickName)
		    	.setPositiveButton(getResources().getString(R.string.txt_ok)
		    		,new SendToTextListener(this, msgText, nickName))
		        .setNegativeButton(getResources().getString(R.string.txt_cancel)
		        	,new CancelDialogListener32(this))
			.create();
				
			dialog.setOnDismissListener(new RemoveDialog30DismissListener(this));
			dialog.setOnCancelListener(new EmptyCancelListenerD(this));
			return dialog;
		}
		
		case DIALOG_SEND_CONFIRM: {
			String nickName = args.getString("name");
			
			dialog = new AlertDialog.Builder(context)
		    	.setTitle(getResources().getString(R.string.txt_send_confirm))
		        .setPositiveButton(getResources().getString(R.string.txt_yes)
		        	,new ConfirmNameListener(this, nickName))
		        .setNegativeButton(getResources().getString(R.string.txt_cancel)
		        	,new CancelButtonListener2(this))
			.create();
				
			dialog.setOnDismissListener(new RemoveDialog31DismissListener(this));
			dialog.setOnCancelListener(new EmptyCancelListenerI(this));
			return dialog;
		}
			
		// No dismiss listener is set here; RemoveDialog32ClickListener handles both the button and
		// cancel.
		case DIALOG_NOTIFY:	
			return new AlertDialog.Builder(context)
            	.setTitle(args.getString("title"))
            	.setMessage(args.getString("message"))
            	.setPositiveButton(
            			getResources().getString(R.string.txt_ok),
            			new RemoveDialog32ClickListener(this))
            	.setOnCancelListener(new RemoveDialog32ClickListener(this))
            .create();		

		case DIALOG_ON_TAP: {
	        // The history row must exist, because its name is read without a check; the two
	        // permission flags choose the menu rows.
	        int procId = args.getInt("proc_id");
	
	        Map historyRow = LocationProvider.getLocationHistoryById(context, procId); 
	        
	        Boolean locationAllowed = LocationProvider.isLocationAllowed(context, (String)historyRow.get("name"));
	        Boolean messageAllowed = LocationProvider.isMessageAllowed(context, (String)historyRow.get("name"));
	        
	        LayoutInflater layout_inflater = LayoutInflater.from(context);
	        View onTapView = layout_inflater.inflate(R.layout.dialog_ontap,	(ViewGroup) findViewById(R.id.layout_root));
	        ListView onTapList = (ListView)onTapView.findViewById(R.id.listview);
	        OnTapMenuAdapter onTapAdapter = new OnTapMenuAdapter(this, locationAllowed, messageAllowed);
	        onTapList.setAdapter(onTapAdapter);
	        onTapList.setOnItemClickListener(new ProcIdClickListener(this));
	        dialog = new AlertDialog.Builder(context)
		            .setView(onTapView)
		            .setTitle(getResources().getString(R.string.txt_select_friend))
		        .create();
	        
	        dialog.setOnDismissListener(new EmptyDismissListenerB(this));                
	        dialog.setOnCancelListener(new EmptyCancelListenerE(this));                
	        return dialog;
		}
	        
		case DIALOG_NEED_LOGIN:	
		    dialog = new AlertDialog.Builder(context)
            .setTitle(getResources().getString(R.string.txt_need_login))
            .setPositiveButton(getResources().getString(R.string.login)
            	,new DismissAndShowDialog16Listener(this))
            .setNegativeButton(getResources().getString(R.string.txt_cancel)
            	,new CancelDialogClickListener(this))
        	.create();		
		    
		    dialog.setOnDismissListener(new EmptyDialogDismissListener(this));
			dialog.setOnCancelListener(new EmptyCancelListenerJ(this));
			return dialog;
			
		case DIALOG_SEND_PING:
            dialog = createSendPingDialog();
			dialog.setOnDismissListener(new RemoveDialog35DismissListener(this));                
			dialog.setOnCancelListener(new EmptyDialogCancelListener(this));
            return dialog;
            
		case DIALOG_SEND_INVITATION:
            dialog = createInvitationDialog();
			dialog.setOnDismissListener(new RemoveDialog36DismissListener(this));                
			dialog.setOnCancelListener(new EmptyCancelListenerF(this));
            return dialog;            
            
        }
		return null;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater =  getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		if (debugEnabled)
			Logger.logError("LocMngActivity", "onDestroy()");

		// Stops tracking and unregisters updateReceiver; authReceiver may already have been
		// unregistered, hence the catch.
		stopLocationService();
		unregisterReceiver(updateReceiver);
		// unregisterReceiver_ADD_PROVIDER may have unregistered it already
		try {
			unregisterReceiver(authReceiver);
		} catch(IllegalArgumentException e) { }
		trackingActive = false;
		super.onDestroy();
	}
    
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (debugEnabled)
			Logger.logError("LocMngActivity", "onDismiss");
		// Removes the dialog so it is rebuilt on the next showDialog; this relies on
		// currentDialogId still naming the dialog being dismissed.
		removeDialog(currentDialogId);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = super.onKeyDown(keyCode, event);
		return processed;
	}
	
	/**
	 * Enter runs the address search on the current text; back while the panel is open only shrinks
	 * the panel away and consumes the event, so the activity stays open.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean processed;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				searchEntry(searchText.getText().toString());
				processed = super.onKeyUp(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_BACK && extPanelOpen) {
				extPanelOpen = false;
				resizeMap(extPanelOpen);
				processed  = true;
			} else
				processed = super.onKeyUp(keyCode, event);
		} else
			processed = super.onKeyUp(keyCode, event);
		
		return processed;		
	}
	
	/**
	 * Only stores the intent; the onResume that follows handles its command.
	 */
	public void onNewIntent(Intent intent) {
		pendingIntent = intent;
	}
	
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // menu1 saves the centre and opens preferences; menu2 logs out when registered and
	        // otherwise shows account selection; menu3 opens the information screen with its
	        // button disabled.
	        switch(item.getItemId()) {
	        	case R.id.menu1:
	        		GeoPoint gp = mapView.getCenterPoint();
	        		savedLatitude = gp.getLatitudeE6()/1E6;
	        		savedLongitude = gp.getLongitudeE6()/1E6;

	        		startActivity(new Intent(context, PrefListActivity.class));
	        		break;   	        	
	        	case R.id.menu2:
	        		if (AppUtil.isDeviceRegistered(context)) {
	        			requestGcmRegistration();
	        		} else
	        			showDialog(DIALOG_GOOGLE_ACCOUNTS);
	        		break;
	        	case R.id.menu3:	
	        		Intent intent = new Intent(context, InitialActivity.class);
	        		intent.putExtra("button", "disable");
	        		startActivity(intent);
	        		break;
	        }
	        return true;
	    }
	   
	@Override
	protected void onPause() {
		if (debugEnabled)
			Logger.init();
		
		// Dismisses the spinner but keeps progressShowing, so onResume can show it again.
		dismissProgress();
		
		// Ending distance mode discards the route points; onResume recreates an empty route if the
		// mode is still distance.
		if (currentMode == extDistanceMode) {
			if (debugEnabled)
				Logger.logError("LocMngActivity", ": mCurrentMode == EXT_MODE_DISTANCE");
			endDistanceMode();
		}

		LocationProvider.putSetting(context, "zoom_level", String.valueOf(mapView.getZoomLevel()));

		GeoPoint gp = mapView.getCenterPoint();
		Double lat = gp.getLatitudeE6()/1E6;
		Double lon = gp.getLongitudeE6()/1E6;

		// Saved as "lat,lon" in degrees, for example "35.681236,139.767125", the form onCreate
		// splits back apart.
		String lastPos = lat + "," + lon;
		LocationProvider.putSetting(context, "last_pos", lastPos);
		
     	// Tracking is stopped and its flag cleared, so onResume does not restart it after a pause.
     	if (trackingActive) {
     		stopLocationService();
     		trackingActive = false;
     	}

		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		// Prepare also records the id, so re-showing a kept dialog updates what onDismiss removes.
		currentDialogId = id;
		switch(id) {
		// ProgressDialog extends AlertDialog, so the cast holds; the message is set each time the
		// dialog is shown.
		case DIALOG_PROGRESS:
			 ((AlertDialog)dialog).setMessage(getString(R.string.txt_processing));
			 break;
		}
	    super.onPrepareDialog(id, dialog);
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        String title;
        Drawable drawable;
        
        // The same menu item reads logout or login depending on registration, matching what
        // onOptionsItemSelected does for menu2.
        if (AppUtil.isDeviceRegistered(context)) {
        	title = getResources().getString(R.string.logout);
        	drawable = getResources().getDrawable(R.drawable.ic_menu_exit);
        } else {
        	title = getResources().getString(R.string.login);
        	drawable = getResources().getDrawable(R.drawable.ic_menu_enter);
        }
        
        MenuItem mi = menu.findItem(R.id.menu2); 
        mi.setTitle(title);
        mi.setIcon(drawable);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (debugEnabled)
			Logger.init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (debugEnabled)
			Logger.logError("LocMngActivity", ": onResume()");		
		
		// Restores or clears the spinner according to the flag kept across onPause.
		if (progressShowing)
			showDialog(DIALOG_PROGRESS);
		else
			dismissProgress();
		
		if (trackingActive)
			startLocationService();
		
        // Stores the running version name when it differs from the saved one.
        if (!LocationProvider.getSetting(context, "versionName").equals(AppUtil.getAppVersion(context))) {
    		LocationProvider.putSetting(context, "versionName", AppUtil.getAppVersion(context));
        }
		
		// Until the license is agreed, only the license screen is started, with request code 2,
		// and the rest of resume is skipped.
		if (!LocationProvider.getSetting(context, "license").equals("agree")) {
			LocationProvider.putSetting(context, "information", "1");
	        Intent intent = new Intent(context, InitialActivity.class);
	        intent.putExtra("button", "enable");
	        startActivityForResult(intent, 2);
		} else {
			
			String info = LocationProvider.getSetting(context, "information");
			 
			// Shows the information screen whenever the stored value is not "1", then stores "1"
			// so it appears once.
			if (info.equals("none") || !info.equals("1")) {
				LocationProvider.putSetting(context, "information", "1");
		        Intent intent = new Intent(context, InitialActivity.class);
		        intent.putExtra("information", "enable");
		        startActivity(intent);
			}
			
			// Registers from scratch when no registration id is stored; otherwise it registers the
			// stored id with the server together with the current permission lists.
			if (pendingGcmRegister) {
				scheduleAlarm(30000, "DIALOG");
				showProgress();
				
				String regId = LocationProvider.getSetting(context, "devregid");				
				if (regId == null || "none".equals(regId)) 					
					com.google.android.gcm.GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				else
					DeviceRegistrar.register(this, regId
							, LocationProvider.getLocationAllowedAccounts(context)
							, LocationProvider.getMessageAllowedAccountNames(context));
			} else {
				// When gcm is still "none" but a registration id and an account are stored,
				// registration is started again with that account.
				if (LocationProvider.getSetting(context, "gcm").equals("none")) {
					String devregid = LocationProvider.getSetting(context, "devregid");
					String account = LocationProvider.getSetting(context, "my_account");
					
					if (!devregid.equals("none") && !account.equals("none")) {
						LocationProvider.putSetting(context, "my_account", account);
						com.google.android.gcm.GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
					}
				}
			}
			
			if (satelliteMode)
				mapView.setSatellite(true);
			else
				mapView.setSatellite(false);
			
			String dispMode = LocationProvider.getSetting(context, "disp_mode");
			// In today and latest modes the stored date moves forward to today, so markers follow
			// the current day.
			if (dispMode.equals("today") || dispMode.equals("latest")) {
				String current = AppUtil.currentDate();
				String beforeDate = getCurDate();
				
				if (!current.equals(beforeDate))
					LocationProvider.putSetting(context, "cur_date", current);
			}
			
			Intent intent = pendingIntent;
			Bundle extras = null;
			
			if (intent != null)
				extras = intent.getExtras(); 
				
			if (extras != null) {
				String extCmd = extras.getString("CMD");
	                    	
				// A received command focuses the map on the sender; unless keepTrackingOnMove is
				// set, tracking stops first.
				if (extCmd.equals("CMD_RECV_MSG")) {
					if (!LocMngFlags.keepTrackingOnMove) {
						if (trackingActive) {
							trackingActive = false;
							stopLocationService();								
						} 
					}
						
					showEntry(extras.getString("from"));
				} else {

					if (extCmd.equals("CMD_RECV_INFO")) {
						if (debugEnabled)
							Logger.logError("LocMngActivity", " CMD_RECV_INFO");						
						String id = extras.getString("id");
						String message = extras.getString("message");
						String snd_time = extras.getString("snd_time");
						
						Bundle args = new Bundle();
						args.putString("id", id);
						args.putString("snd_time", snd_time);
						args.putString("message", message);
						showDialog(DIALOG_RECV_INFO, args);
					} else {
						if (extCmd.equals("CMD_RECV_MESSAGE")) {
							
							String from = extras.getString("from");
							String id = extras.getString("id");
							String message = extras.getString("message");
							String latitude = extras.getString("latitude");
							String longitude = extras.getString("longitude");
							String snd_time = extras.getString("snd_time");								
							
							Bundle args = new Bundle();
							args.putString("id", id);
							args.putString("snd_time", snd_time);
							args.putString("from", from);
							args.putString("message", message);

							// A message that carries a location also shows the sender's entry on
							// the map before the message dialog opens.
							if (latitude != null && longitude != null) {
								args.putString("latitude", latitude);
								args.putString("longitude", longitude);
								
								showEntry(from);
							}
							
							showDialog(DIALOG_MESSAGE, args);
						} else {
							if (extCmd.equals("CMD_RECV_INVITATION")) {
								String from = extras.getString("from");
								String id = extras.getString("id");
								String message = extras.getString("message");
								String snd_time = extras.getString("snd_time");								
								
								Bundle args = new Bundle();
								args.putString("id", id);
								args.putString("snd_time", snd_time);
								args.putString("from", from);
								args.putString("message", message);
								
								showDialog(DIALOG_INVITATION, args);
							}
						}
					}
				}
			} else {
			     
				// Only a resume without extras rebuilds the overlays here; the command branches
				// rely on showEntry or leave the overlays as they are.
				initEntryOverlays();
			}
	
			// Cleared so the same command is not handled again on the next resume.
			pendingIntent = null;
			
			// Recreates distance mode that onPause ended, only when the extension is still
			// installed.
			if (hasDistanceExt() && currentMode == extDistanceMode) {
		    	if (debugEnabled)
		    		Logger.logError("LocMngActivity", ": mCurrentMode == EXT_MODE_DISTANCE");
		    	initDistanceMode();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (debugEnabled)
			Logger.init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (debugEnabled)
			Logger.init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean processed = super.onTouchEvent(event);
		return processed;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean processed = super.onTrackballEvent(event);
		return processed;		
	}

    @Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
    	super.onWindowFocusChanged(hasWindowFocus);
    	LocationMapView mv = (LocationMapView)findViewById(R.id.mapview);
    	
    	// Measured once, when the map first has a height after layout: map height minus the
    	// list_height dimension in pixels, for example 800 - 200 gives 600.
    	if (mapHeight == 0) {
    		float listHeight = getResources().getDimension(R.dimen.list_height);    		
			mapHeight = mv.getHeight()-(int)listHeight;
    	}
    }
}
