package com.appspot.locmnglite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as the host does: the launcher activity, with the licence agreed through InitialActivity's yes button. */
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
		shadowOf(Looper.getMainLooper()).idle();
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
}
