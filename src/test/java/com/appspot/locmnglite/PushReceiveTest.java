/*
 * Robolectric tests that feed pushes into GCMIntentService as the push service would and check
 * what follows. push() builds a data map and turns it into an intent with PushDevice.deliver. It
 * then hands that intent to a service instance created by Robolectric and drains all loopers. A
 * location request is checked through the SEND_MESSAGE broadcast carrying the answer. Information
 * and message pushes are checked by tapping the single notification: the paused map activity
 * receives the notification's intent and shows a dialog.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.idleAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gcm.PushDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Pushes as the push service delivers them through GCMIntentService and PushMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class PushReceiveTest {
	private static final String ME = "me@gmail.com";
	private static final String BOB = "bob@gmail.com";
	/**
	 * Send time in milliseconds as text; the location answer must echo it as req_snd_time, and
	 * sentAt() formats it for the dialogs.
	 */
	private static final String SENT = "1300000000000";

	/**
	 * Created per test instance, after Robolectric has set up the application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabase() throws Exception {
		AppTestSupport.freshProcess();
	}

	/** Delivers one push to GCMIntentService and runs it as its worker thread would. */
	private void push(String cmd, String from, String msg) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("cmd", cmd);
		data.put("from", from);
		data.put("req_snd_time", SENT);
		// location_req carries no msg; the other commands pass their text or XML here.
		if (msg != null) {
			data.put("msg", msg);
		}
		Intent intent = PushDevice.deliver(app, data);
		// The service is built and created through Robolectric, so its onCreate has run before
		// process handles the intent.
		PushDevice.process(Robolectric.buildService(GCMIntentService.class, intent).create().get(), intent);
		idleAll();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The user taps the only notification; the map activity gets its intent and shows a dialog. */
	private AlertDialog open(ActivityController<LocMngActivity> controller) {
		List<Notification> notes = shadowOf(notifications()).getAllNotifications();
		// Exactly one notification must exist; a missing or duplicate one fails here.
		assertEquals(1, notes.size());
		// singleTop and on top: paused, the new intent, resumed
		controller.pause().newIntent(shadowOf(notes.get(0).contentIntent).getSavedIntent()).resume();
		idleAll();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private String sentAt() {
		String[] parts = AppUtil.formatTime(Long.parseLong(SENT)).split("-");
		// The expected label is txt_send, a space, then the first two "-"-separated parts of
		// formatTime's output joined by ":".
		return app.getString(R.string.txt_send) + " " + parts[0] + ":" + parts[1];
	}

	// A friend's location_req is answered with a location_res carrying the fix
	@Test
	public void locationRequestIsAnsweredWithTheFix() {
		// The answer's from and devregid come from these two settings.
		LocationProvider.putSetting(app, "my_account", ME);
		LocationProvider.putSetting(app, "devregid", "reg-me");
		push("location_req", BOB, null);
		LocationServiceTest.runStartedService(null, 1);
		// The simulated fix's coordinates are expected back as the strings "34.702485" and
		// "135.495951" in the answer.
		shadowOf(LocationServiceTest.locationManager()).simulateLocation(LocationServiceTest.fix(34.702485, 135.495951));
		idleAll();

		Intent sent = null;
		// Keeps the last SEND_MESSAGE broadcast, since earlier broadcasts may share the list.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.appspot.locmnglite.intent.action.SEND_MESSAGE".equals(i.getAction())) {
				sent = i;
			}
		}
		assertEquals("SEND_C2DM_REQ", sent.getStringExtra("CMD"));
		assertEquals("location_res", sent.getStringExtra("cmd"));
		assertEquals(BOB, sent.getStringExtra("to"));
		assertEquals("reg-me", sent.getStringExtra("devregid"));
		assertEquals(SENT, sent.getStringExtra("req_snd_time"));
		// The answer's payload is XML; parsed into a map to check each field.
		Map msg = AppUtil.parseXml(sent.getStringExtra("msg"));
		assertEquals(ME, msg.get("from"));
		assertEquals("34.702485", msg.get("latitude"));
		assertEquals("135.495951", msg.get("longitude"));
		assertEquals("ok", msg.get("status"));
		// No listeners remain: location updates stop once the fix has been answered.
		assertTrue(shadowOf(LocationServiceTest.locationManager()).getRequestLocationUpdateListeners().isEmpty());
	}

	// Information from the server: notification, then the information dialog
	@Test
	public void serverInformationOpensInformationDialog() {
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		AppTestSupport.agree(controller);
		// "none" stands as the sender for server information; the text goes in msg as plain text.
		push("information_ind", "none", "Maintenance tonight");

		AlertDialog dialog = open(controller);
		assertEquals(app.getString(R.string.txt_info_from_server), shadowOf(dialog).getTitle().toString());
		assertEquals("Maintenance tonight", text(dialog, R.id.msg));
		assertEquals(sentAt(), text(dialog, R.id.time));
	}

	// A friend's message: notification, message dialog, reply opens the send dialog
	@Test
	public void messageOpensMessageDialogAndReply() {
		LocationProvider.insertAccount(app, "bob", BOB, true, true);
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		AppTestSupport.agree(controller);
		// A friend's message carries its text wrapped in message XML built for bob.
		push("message_ind", BOB, AppUtil.buildMessageXml(BOB, "hello", null, null, null));

		AlertDialog dialog = open(controller);
		assertEquals("bob", text(dialog, R.id.name));
		assertEquals("hello", text(dialog, R.id.msg));
		assertTrue(text(dialog, R.id.time).startsWith(app.getString(R.string.txt_send) + " "));

		// The positive button replies: the send dialog opens titled with the friend's name, and
		// the notification is cleared.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleAll();
		assertEquals("bob", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
