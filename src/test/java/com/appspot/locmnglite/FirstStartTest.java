/*
 * Tests the first launch with Robolectric. Each test starts from AppTestSupport.freshProcess,
 * launches LocMngActivity and follows the InitialActivity that it starts for a result. The intro
 * swaps pages inside one activity, so assertPage compares the content view with a freshly inflated
 * layout by their first non-button text. Clicks and back presses go straight to views and key
 * events. In the cancel case, the intro's result is handed back to the paused map activity with
 * receiveResult.
 */
package com.appspot.locmnglite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The first start opens the intro, whose pages and buttons lead to the licence decision. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	/**
	 * Runs before every test so that no licence answer or stored row from an earlier test is
	 * present; the last test depends on this when it checks that nothing was stored as "agree".
	 */
	@Before
	public void freshDatabase() throws Exception {
		AppTestSupport.freshProcess();
	}

	@Test
	public void agreeingStoresTheLicenceAndKeepsTheMap() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		assertEquals("agree", LocationProvider.getSetting(activity, "license"));
		assertFalse(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.mapview).isShown());
	}

	@Test
	public void introPagesMoveAsShowLayoutWiresThem() {
		// Only launched and not agreed, so the map activity's request to start the intro is still
		// queued for openIntro to take.
		LocMngActivity map = AppTestSupport.launch().get();
		InitialActivity intro = openIntro(map);
		// On the first start the yes button is shown and the no button is hidden; help shows both
		// hidden.
		assertEquals(View.VISIBLE, intro.findViewById(R.id.yes).getVisibility());
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.no).getVisibility());

		click(intro, R.id.btn_account_setting);
		assertPage(intro, R.layout.account_setting);
		click(intro, R.id.prev);
		assertPage(intro, R.layout.intro);
		click(intro, R.id.btn_account_setting);
		// Next runs as a cycle: account_setting, then find_myself, then find_friend, then back to
		// the intro page.
		click(intro, R.id.next);
		assertPage(intro, R.layout.find_myself);
		click(intro, R.id.next);
		assertPage(intro, R.layout.find_friend);
		click(intro, R.id.next);
		assertPage(intro, R.layout.intro);

		click(intro, R.id.btn_find_myself);
		click(intro, R.id.prev);
		assertPage(intro, R.layout.intro);
		click(intro, R.id.btn_find_friend);
		click(intro, R.id.prev);
		assertPage(intro, R.layout.intro);
		click(intro, R.id.btn_sharp_android);
		assertPage(intro, R.layout.sharp_android);
		// On the sharp_android page next is hidden, so prev is the only way off it.
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.next).getVisibility());
		click(intro, R.id.prev);
		assertPage(intro, R.layout.intro);

		// Back on a page returns to the intro page, and the intro stays open
		click(intro, R.id.btn_find_friend);
		back(intro);
		assertPage(intro, R.layout.intro);
		assertFalse(intro.isFinishing());
	}

	@Test
	public void leavingTheIntroWithoutAgreeingClosesTheApp() {
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity map = controller.get();
		// getNextStartedActivityForResult takes the queued request off the queue, so each start
		// can be read only once.
		ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		// Building the intro from the request's own intent gives it the extras that the map
		// activity sent.
		InitialActivity intro = Robolectric.buildActivity(InitialActivity.class, request.intent).setup().get();
		// Back on the intro page itself, not on a sub page, finishes the intro.
		back(intro);
		assertTrue(intro.isFinishing());

		// The caller is paused first, as it would be while the intro is on top, and only then does
		// it get the result.
		controller.pause();
		// Hands the intro's result code and intent to the map activity's result handling, which
		// then finishes the map.
		shadowOf(map).receiveResult(request.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
		assertTrue(map.isFinishing());
		assertNotEquals("agree", LocationProvider.getSetting(map, "license"));
	}

	private static InitialActivity openIntro(LocMngActivity map) {
		ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		// Fails unless the started activity is InitialActivity.
		assertEquals(InitialActivity.class.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(InitialActivity.class, request.intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void back(Activity activity) {
		// Sends a full back press, key down and then key up, so the activity's back handling runs
		// whichever event it uses.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The page shows the text that the layout's first text view holds. */
	private static void assertPage(Activity activity, int layout) {
		// android.R.id.content is the frame that holds whatever setContentView put in.
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Inflated with no parent only so that its text can be read; the result is never attached.
		View expected = LayoutInflater.from(activity).inflate(layout, null);
		assertEquals(firstText(expected), firstText(content));
	}

	private static String firstText(View view) {
		// Buttons are TextViews as well; they are skipped so that a page starting with a button is
		// matched by its first plain text.
		if (view instanceof TextView && !(view instanceof android.widget.Button)) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth-first and in child order; the first plain text found is returned.
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = firstText(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		// Null when no plain text exists, so two layouts without text would compare equal.
		return null;
	}
}
