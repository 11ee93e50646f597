package com.appspot.locmnglite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the host does: the launcher activity, with the licence agreed through InitialActivity's yes button;
 * and the small steps of the user's part that several tests take.
 */
final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * LocationDatabaseHelper keeps one helper per process and Robolectric keeps classes between
	 * tests: each test starts as a fresh process would, with its own database.
	 */
	static void freshProcess() {
		try {
			Field instance = LocationDatabaseHelper.class.getDeclaredField("instance");
			instance.setAccessible(true);
			if (instance.get(null) != null)
				((LocationDatabaseHelper) instance.get(null)).close();
			instance.set(null, null);
			Robolectric.setupContentProvider(LocationProvider.class, "com.appspot.locmnglite.locationprovider");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The device's part: a device has the Google services framework package installed. */
	static ActivityController<LocMngActivity> launch() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
		return Robolectric.buildActivity(LocMngActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	/** Opens the intro the map activity asked for, presses its yes button and hands the result back. */
	static LocMngActivity agree(ActivityController<LocMngActivity> controller) {
		LocMngActivity activity = controller.get();
		ShadowActivity.IntentForResult intro = shadowOf(activity).getNextStartedActivityForResult();
		InitialActivity initial = Robolectric.buildActivity(InitialActivity.class, intro.intent).setup().get();
		initial.findViewById(R.id.yes).performClick();
		controller.pause();
		shadowOf(activity).receiveResult(intro.intent, shadowOf(initial).getResultCode(), shadowOf(initial).getResultIntent());
		controller.resume();
		idle();
		return activity;
	}

	static LocMngActivity startAgreed() {
		return agree(launch());
	}

	/** Builds the activity that the given one started last, as the host would. */
	static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs what is queued on the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs everything queued on the main thread and on the service's worker thread. */
	static void idleAll() {
		for (int i = 0; i < 2; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
		}
	}

	/** The AlertDialog shown last. */
	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's button. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Clicks the dialog's list row that shows the label. */
	static void clickItem(AlertDialog dialog, String label) {
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no row " + label);
	}

	/** btn_menu, then the group's child in the expandable menu; returns the menu's dialog. */
	static AlertDialog clickMenuChild(LocMngActivity activity, int group, int child) {
		activity.findViewById(R.id.btn_menu).performClick();
		idle();
		AlertDialog menu = latestDialog();
		ExpandableListView list = menu.findViewById(R.id.lst);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		idle();
		return menu;
	}

	/** Fills the friend dialog's name, account and find-location box. */
	static void fillFriend(AlertDialog dialog, String name, String account, boolean findLocation) {
		((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
		((EditText) dialog.findViewById(R.id.edit_account)).setText(account);
		((CheckBox) dialog.findViewById(R.id.checkbox_loc)).setChecked(findLocation);
	}

	/** A finger put on the view's centre, moved by dx, dy in five steps and lifted. */
	static void drag(View view, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++) {
			touch(view, t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f);
		}
		touch(view, t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle();
	}

	/** One touch event, dispatched to the view. */
	static void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** What storing as "lat,lon" degrees and reading back as E6 gives. */
	static GeoPoint round(GeoPoint p) {
		return new GeoPoint((int) (p.getLatitudeE6() / 1E6 * 1E6), (int) (p.getLongitudeE6() / 1E6 * 1E6));
	}

	/** Whether the map's centre is exactly p. */
	static boolean centredAt(LocMngActivity activity, GeoPoint p) {
		GeoPoint centre = activity.mapView.getCenterPoint();
		return centre.getLatitudeE6() == p.getLatitudeE6() && centre.getLongitudeE6() == p.getLongitudeE6();
	}
}
