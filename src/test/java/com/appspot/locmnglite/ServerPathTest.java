/*
 * Drives the app's server-backed flows end to end under Robolectric, with a local HTTP server per
 * test that plays the server and a second device. setUp starts the server on a port it picks,
 * writes its URL into the app's server_url setting and adds the account the app logs in as. Each
 * test then walks the UI through menu clicks and dialog presses, mostly starting with login. The
 * helpers cover the asynchronous parts: runGcmServices drains queued GCMIntentService starts and
 * runs them on the test thread, waitFor idles the main looper until background work shows up, and
 * post and registerBob act as the other device over plain HTTP. Pushes the server queued for the
 * other device are read back by polling with its registration id, and tearDown stops the server.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.clickItem;
import static com.appspot.locmnglite.AppTestSupport.clickMenuChild;
import static com.appspot.locmnglite.AppTestSupport.fillFriend;
import static com.appspot.locmnglite.AppTestSupport.idle;
import static com.appspot.locmnglite.AppTestSupport.latestDialog;
import static com.appspot.locmnglite.AppTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.PushDevice;
import com.google.android.gcm.PushPoller;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ServerStub;

/** The server path against the server stand-in on 127.0.0.1, pushes through the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class ServerPathTest {
	/**
	 * The account the app logs in as; its token is the one grantToken stores.
	 */
	private static final String ME = "me@gmail.com";
	private static final String BOB = "bob@gmail.com";
	private static final String ROB = "rob@gmail.com";
	/**
	 * Registration id the other device registers under at the server; pushes addressed to it are
	 * read back by polling with this id.
	 */
	private static final String BOB_REG = "reg-bob-device";

	private Application app;
	/**
	 * Base URL of this test's server, port included; post and PushPoller build their request URLs
	 * from it.
	 */
	private String url;
	private Account me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.freshProcess();
		// Port 0 is passed, and the value start returns becomes the URL's port, so the URL follows
		// whatever port the server reports.
		url = "http://127.0.0.1:" + ServerStub.start(0);
		// Written before any activity is launched in a test.
		LocationProvider.putSetting(app, "server_url", url);
		me = new Account(ME, "com.google");
		// Only this account is added, so the login dialog lists it and clickItem can pick it by
		// its name.
		shadowOf(AccountManager.get(app)).addAccount(me);
	}

	@After
	public void tearDown() {
		ServerStub.stop();
	}

	// Login registers the device with its permission lists
	@Test
	public void loginRegistersAtServer() {
		// With the token already stored, login proceeds straight to registration; the permission
		// test below leaves it out to get the permission screen instead.
		grantToken();
		LocMngActivity activity = AppTestSupport.startAgreed();
		login(activity);

		String regId = LocationProvider.getSetting(app, "devregid");
		Map<String, String> reg = ServerStub.registration(ME);
		assertEquals(regId, reg.get("devregid"));
		// assertEquals on the whole string shows the own account is the only entry in each list.
		assertEquals(hash(ME), reg.get("loc_accounts")); // login adds the own account as first friend
		assertEquals(hash(ME), reg.get("msg_accounts"));
		// The progress flag is back to false once the registration round has finished.
		assertFalse(activity.progressShowing);
		// menu2 is the item that switches between login and logout, so its title shows the login
		// state.
		assertEquals(activity.getString(R.string.logout), menuTitle(activity));
	}

	// Logout unregisters at the server, clears the settings and restarts the map
	@Test
	public void logoutUnregistersAndRestartsMap() {
		grantToken();
		LocMngActivity activity = AppTestSupport.startAgreed();
		login(activity);
		// Cleared so that the next started activity checked below can only be the restart that
		// logout causes.
		shadowOf(activity).clearNextStartedActivities();

		shadowOf(activity).clickMenuItem(R.id.menu2);
		// Unregistering goes through GCMIntentService starts, which only run when drained here.
		runGcmServices();
		assertNull(ServerStub.registration(ME));
		assertEquals("none", LocationProvider.getSetting(app, "devregid"));
		assertEquals("none", LocationProvider.getSetting(app, "my_account"));
		assertEquals(activity.getString(R.string.txt_unregister_friends), ShadowToast.getTextOfLatestToast());
		assertEquals(LocMngActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.login), menuTitle(activity));
	}

	// btn_find while logged out offers login, which opens the account choice
	@Test
	public void findWhileLoggedOutOffersLogin() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		activity.findViewById(R.id.btn_find).performClick();
		idle();
		AlertDialog offer = latestDialog();
		assertEquals(activity.getString(R.string.txt_need_login), shadowOf(offer).getTitle().toString());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.txt_login), shadowOf(latestDialog()).getTitle().toString());
	}

	// With no Google account, login gives the toasts and the system's add-account screen
	@Test
	public void loginWithoutAccountOpensAddAccountScreen() {
		// With no account at all, the login path has nothing to offer and sends the user to add
		// one.
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		LocMngActivity activity = AppTestSupport.startAgreed();
		shadowOf(activity).clickMenuItem(R.id.menu2);
		idle();
		assertEquals(activity.getString(R.string.txt_make_google_account), ShadowToast.getTextOfLatestToast());
		assertEquals(android.provider.Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// The account manager asks for the user's permission first
	@Test
	public void loginWithoutPermissionOpensAccountManagerScreenThenRegisters() {
		// An authenticator but no token: the token request yields a screen, which the activity
		// starts for a result instead of registering.
		shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity activity = AppTestSupport.agree(controller);
		login(activity);

		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The request code the activity uses for the permission screen, which identifies the
		// result it later receives.
		assertEquals(3, screen.requestCode);
		assertNull(ServerStub.registration(ME));

		// The token must be stored before the result arrives, so the retried token request
		// succeeds.
		grantToken();
		// The result is delivered between pause and resume, as when the user returns from the
		// screen.
		controller.pause();
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
		controller.resume();
		runGcmServices();
		assertNotNull(ServerStub.registration(ME));
		assertEquals(ServerStub.registration(ME).get("devregid"), LocationProvider.getSetting(app, "devregid"));
		controller.pause().stop().destroy(); // the permission receiver, unregistered when it acted, closes cleanly
	}

	// Add, modify and remove while logged in reach the server's lists
	@Test
	public void friendChangesReachServerLists() {
		grantToken();
		LocMngActivity activity = AppTestSupport.startAgreed();
		login(activity);

		openFriendAdd(activity);
		fillFriendDialog("bob", "bob", true);
		// Adding runs in the background; an id above 0 shows the friend was stored, and the server
		// lists are checked only after that.
		waitFor(() -> LocationProvider.getIdByAccount(app, BOB) > 0);
		assertTrue(lists(ME, "loc_accounts").contains(hash(BOB)));
		assertTrue(lists(ME, "msg_accounts").contains(hash(BOB)));

		int id = LocationProvider.getIdByAccount(app, BOB);
		// Unchecking location in the modify dialog drops the friend from loc_accounts only.
		openFriendItem(activity, id, R.string.txt_modify);
		CheckBox loc = latestDialog().findViewById(R.id.checkbox_loc);
		loc.setChecked(false);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !activity.progressShowing);
		assertFalse(lists(ME, "loc_accounts").contains(hash(BOB)));
		assertTrue(lists(ME, "msg_accounts").contains(hash(BOB)));

		// a new account with one flag changed: the unchanged, allowed messages follow the account
		openFriendItem(activity, id, R.string.txt_modify);
		// Keeps the name, changes the account to "rob" and turns location back on.
		fillFriend(latestDialog(), "bob", "rob", true);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !activity.progressShowing);
		// assertEquals on lists also checks order: the own account first, then the friend.
		assertEquals(Arrays.asList(hash(ME), hash(ROB)), lists(ME, "loc_accounts"));
		assertEquals(Arrays.asList(hash(ME), hash(ROB)), lists(ME, "msg_accounts"));

		openFriendItem(activity, id, R.string.txt_remove);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		// A negative id means no stored row for that account, so the removal has finished.
		waitFor(() -> LocationProvider.getIdByAccount(app, ROB) < 0);
		assertFalse(lists(ME, "msg_accounts").contains(hash(ROB)));
	}

	// A registration the server does not accept: toast, nothing stored, the dialog again
	@Test
	public void refusedFriendRegistrationShowsToastAndDialogAgain() {
		grantToken();
		LocMngActivity activity = AppTestSupport.startAgreed();
		login(activity);
		// With the server stopped, the friend's registration gets no answer and counts as refused.
		ServerStub.stop();

		openFriendAdd(activity);
		fillFriendDialog("carol", "carol", true);
		// Waits for both the progress to end and the add dialog to reopen with the typed account
		// still in it.
		waitFor(() -> !activity.progressShowing && "carol".equals(editText(R.id.edit_account)));
		assertEquals(activity.getString(R.string.txt_failure), ShadowToast.getTextOfLatestToast());
		assertEquals("carol", editText(R.id.edit_name));
		assertTrue(LocationProvider.getIdByAccount(app, "carol@gmail.com") < 0);
	}

	// location_req goes through the server into the friend's push queue
	@Test
	public void findLocationReachesFriendQueue() throws IOException {
		// The other device's registration trusts ME for both location and messages, so the request
		// is passed on.
		LocMngActivity activity = loggedInWithBob(true, true);
		request(activity, R.string.txt_find_loc);
		selectFriendAndConfirm(activity);

		// Poll returns the pushes queued for BOB_REG; exactly one shows the request was sent once.
		List<Map<String, String>> pushes = PushPoller.poll(url, BOB_REG);
		assertEquals(1, pushes.size());
		assertEquals("location_req", pushes.get(0).get("cmd"));
		assertEquals(ME, pushes.get(0).get("from"));
		assertNotNull(pushes.get(0).get("req_snd_time"));
		assertNotNull(pushes.get(0).get("srv_time"));
	}

	// A refusal's body becomes the dialog's message
	@Test
	public void refusedLocationRequestShowsParsedMessage() throws IOException {
		// The other device registers with an empty location list, so the server refuses the
		// location request.
		LocMngActivity activity = loggedInWithBob(false, true);
		request(activity, R.string.txt_find_loc);
		selectFriendAndConfirm(activity);

		AlertDialog dialog = latestDialog();
		assertEquals("bob\u3055\u3093\u306f\u3001\u3042\u306a\u305f\u306b" + activity.getString(R.string.txt_find_loc)
				+ "\u3092\u8a31\u53ef\u3057\u3066\u3044\u307e\u305b\u3093", shadowOf(dialog).getMessage().toString());
		// A refused request queues nothing for the other device.
		assertTrue(PushPoller.poll(url, BOB_REG).isEmpty());

		// left with Back, the next refusal shows its own message
		dialog.onBackPressed();
		// Stored only locally; the other device never registered this account, so the server's
		// refusal differs and its text starts with the account rather than the name.
		LocationProvider.insertAccount(app, "carol", "carol@gmail.com", true, true);
		request(activity, R.string.txt_find_loc);
		selectFriendAndConfirm(activity, "carol");
		assertEquals("carol@gmail.com\u3055\u3093\u306f\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u3044\u307e\u305b\u3093\u3002",
				shadowOf(latestDialog()).getMessage().toString());

		// no answer at all from the server is a failure too
		latestDialog().onBackPressed();
		// With no server, the dialog title joins the send-request and failure strings with a
		// space, and the message is the system-error string.
		ServerStub.stop();
		request(activity, R.string.txt_find_loc);
		selectFriendAndConfirm(activity);
		AlertDialog failure = latestDialog();
		assertEquals(activity.getString(R.string.txt_send_request) + " " + activity.getString(R.string.txt_failure),
				shadowOf(failure).getTitle().toString());
		assertEquals(activity.getString(R.string.txt_system_error), shadowOf(failure).getMessage().toString());
	}

	// message_ind with the text, and with the map centre when asked for
	@Test
	public void messagesCarryTextAndOptionallyMapCentre() throws IOException {
		LocMngActivity activity = loggedInWithBob(true, true);
		// Centre given in millionths of a degree: 35681236 becomes "35.681236" in the second
		// message's latitude.
		activity.mapView.getController().setCenter(new GeoPoint(35681236, 139767125));

		request(activity, R.string.txt_send_message);
		((EditText) latestDialog().findViewById(R.id.edit_txt)).setText("hello");
		selectFriendAndConfirm(activity);
		request(activity, R.string.txt_send_message);
		((EditText) latestDialog().findViewById(R.id.edit_txt)).setText("here I am");
		((CheckBox) latestDialog().findViewById(R.id.checkbox_loc)).setChecked(true);
		selectFriendAndConfirm(activity);

		List<Map<String, String>> pushes = PushPoller.poll(url, BOB_REG);
		assertEquals(2, pushes.size());
		assertEquals("message_ind", pushes.get(0).get("cmd"));
		// parseXml yields the message's fields by name; the first message was sent with the
		// location box unchecked, so it has no latitude.
		Map plain = AppUtil.parseXml(pushes.get(0).get("msg"));
		assertEquals("hello", plain.get("message"));
		assertNull(plain.get("latitude"));
		Map located = AppUtil.parseXml(pushes.get(1).get("msg"));
		assertEquals("here I am", located.get("message"));
		assertEquals("35.681236", located.get("latitude"));
		assertEquals("139.767125", located.get("longitude"));
	}

	// An invitation is a message carrying my account
	@Test
	public void invitationCarriesMyAccount() throws IOException {
		// Installed before the activity starts; the extension package carries the same signature
		// as the app.
		installInvitationExtension();
		LocMngActivity activity = loggedInWithBob(true, true);
		request(activity, R.string.txt_invitation);
		((EditText) latestDialog().findViewById(R.id.edit_txt)).setText("join me");
		selectFriendAndConfirm(activity);

		List<Map<String, String>> pushes = PushPoller.poll(url, BOB_REG);
		assertEquals(1, pushes.size());
		assertEquals("message_ind", pushes.get(0).get("cmd"));
		Map msg = AppUtil.parseXml(pushes.get(0).get("msg"));
		assertEquals(ME, msg.get("invitation"));
		assertEquals("join me", msg.get("message"));
	}

	// An invitation from bob, whom I have not added, passes the server; its push opens the
	// invitation dialog, whose register button fills the add-friend dialog with bob
	@Test
	public void invitationFromAccountNotAddedOpensAddFriendWithInviter() throws IOException {
		grantToken();
		// The other device trusts ME for nothing, yet its invitation still has to pass the server.
		registerBob(false, false);
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity activity = AppTestSupport.agree(controller);
		login(activity);

		Map<String, String> invitation = new LinkedHashMap<String, String>();
		invitation.put("cmd", "message_ind");
		invitation.put("to", ME);
		invitation.put("devregid", BOB_REG);
		invitation.put("msg", AppUtil.buildMessageXml(BOB, "join me", null, null, BOB));
		// Posts the invitation, fetches the one push and runs it, which posts the notification.
		sendFromBob(invitation);

		// Opening the notification delivers its intent to the map activity, which shows the
		// invitation dialog.
		openNotification(controller);
		AlertDialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.txt_invitation), shadowOf(dialog).getTitle().toString());
		assertEquals(BOB, ((TextView) dialog.findViewById(R.id.from)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		AlertDialog add = latestDialog();
		assertEquals(activity.getString(R.string.txt_add_friend), shadowOf(add).getTitle().toString());
		// The add dialog is filled with "bob" for both account and name.
		assertEquals("bob", editText(R.id.edit_account));
		assertEquals("bob", editText(R.id.edit_name));
	}

	// Bob's device answers the request; the answer lands in history and on the map
	@Test
	public void locationAnswerComesBackIntoHistoryAndMap() throws IOException {
		grantToken();
		LocationProvider.insertAccount(app, "bob", BOB, true, true);
		registerBob(true, true);
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity activity = AppTestSupport.agree(controller);
		login(activity);
		request(activity, R.string.txt_find_loc);
		selectFriendAndConfirm(activity);

		// The first queued push is the location request; its sender and send time are echoed in
		// the answer.
		Map<String, String> req = PushPoller.poll(url, BOB_REG).get(0);
		Map<String, String> res = new LinkedHashMap<String, String>();
		res.put("cmd", "location_res");
		res.put("to", req.get("from"));
		res.put("devregid", BOB_REG);
		res.put("req_snd_time", req.get("req_snd_time"));
		res.put("req_rcv_time", String.valueOf(System.currentTimeMillis()));
		res.put("res_snd_time", String.valueOf(System.currentTimeMillis()));
		String now = String.valueOf(System.currentTimeMillis());
		res.put("msg", AppUtil.buildLocationXml(BOB, now, "gps", now, now, "ok", "34.702485", "135.495951",
				"10.0", "0.0", "0.0", "0.0", "none"));
		sendFromBob(res);
		// History rows are keyed by account in the entry column; one row with the sent latitude
		// shows the answer was stored.
		Cursor rows = LocationProvider.queryLocationHistory(app, null, "entry = ?", new String[] { BOB }, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("34.702485", rows.getString(rows.getColumnIndex("latitude")));
		rows.close();

		openNotification(controller);
		// Opening the answer's notification selects the friend as the current entry and centres
		// the map on the reported position.
		assertEquals(BOB, LocationProvider.getSetting(app, "cur_entry"));
		assertEquals(new GeoPoint(34702485, 135495951).getLatitudeE6(), activity.mapView.getCenterPoint().getLatitudeE6());
		assertEquals(135495951, activity.mapView.getCenterPoint().getLongitudeE6());
	}

	// --- the host's and the user's parts

	private void grantToken() {
		// Stores ME's token under the type the app requests, so AccountManager hands it out
		// without asking.
		AccountManager.get(app).setAuthToken(me, ServerRequest.AUTH_TOKEN_TYPE, "token-me");
	}

	/** Bob stored as a friend before login, bob's device registered, then logged in. */
	private LocMngActivity loggedInWithBob(boolean bobTrustsLocation, boolean bobTrustsMessages) throws IOException {
		grantToken();
		LocationProvider.insertAccount(app, "bob", BOB, true, true);
		registerBob(bobTrustsLocation, bobTrustsMessages);
		LocMngActivity activity = AppTestSupport.startAgreed();
		login(activity);
		return activity;
	}

	/** Menu login, the account chosen, and the GCM and server registration the app starts. */
	private void login(LocMngActivity activity) {
		// Login: menu2 opens the account dialog, ME is picked by its text and confirmed, then the
		// started GCM work is run.
		shadowOf(activity).clickMenuItem(R.id.menu2);
		idle();
		AlertDialog accounts = latestDialog();
		clickItem(accounts, ME);
		press(accounts, DialogInterface.BUTTON_POSITIVE);
		runGcmServices();
	}

	/** Bob's device sends through the server; my device fetches the one push and runs it. */
	private void sendFromBob(Map<String, String> params) throws IOException {
		// The server must accept the post, and the app's device must then fetch exactly one push
		// before it is run.
		assertEquals(200, post(BOB, "/send", params));
		assertEquals(1, PushPoller.fetch(app, url, LocationProvider.getSetting(app, "devregid")).size());
		runGcmServices();
	}

	/** The host opens the only notification: the singleTop map activity gets the intent while paused. */
	private void openNotification(ActivityController<LocMngActivity> controller) {
		// Exactly one notification is expected, so its content intent is the one under test.
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, notes.size());
		// Pause, newIntent, resume is how a singleTop activity on screen receives an intent.
		controller.pause().newIntent(shadowOf(notes.get(0).contentIntent).getSavedIntent()).resume();
		idle();
	}

	/** Runs the GCMIntentService starts, as the service's worker thread would. */
	private void runGcmServices() {
		idle();
		// Keeps taking started services until none remain, so a start queued while one runs is
		// also handled; starts for other services are taken and dropped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (GCMIntentService.class.getName().equals(i.getComponent().getClassName())) {
				// Creates the service for the intent and runs it through PushDevice.process on
				// this thread, then idles so posted results land.
				PushDevice.process(Robolectric.buildService(GCMIntentService.class, i).create().get(), i);
				idle();
			}
		}
	}

	private void openFriendAdd(LocMngActivity activity) {
		clickMenuChild(activity, 2, 0);
	}

	private void openFriendItem(LocMngActivity activity, int id, int action) {
		clickMenuChild(activity, 2, 1);
		ListView friends = latestDialog().findViewById(R.id.listview);
		for (int i = 0; i < friends.getCount(); i++) {
			// List items are friend ids as strings; the row whose item equals the id gets clicked.
			if (String.valueOf(id).equals(friends.getItemAtPosition(i))) {
				friends.performItemClick(null, i, i);
			}
		}
		idle();
		// After the friend row opens its action dialog, the action is picked by its label.
		clickItem(latestDialog(), activity.getString(action));
	}

	private void fillFriendDialog(String name, String account, boolean location) {
		AlertDialog dialog = latestDialog();
		fillFriend(dialog, name, account, location);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** btn_find, then the request menu's item. */
	private void request(LocMngActivity activity, int item) {
		activity.findViewById(R.id.btn_find).performClick();
		idle();
		clickItem(latestDialog(), activity.getString(item));
	}

	private void selectFriendAndConfirm(LocMngActivity activity) {
		selectFriendAndConfirm(activity, "bob");
	}

	/** Picks the friend in the open send dialog, presses OK and waits for the server's answer. */
	private void selectFriendAndConfirm(LocMngActivity activity, String name) {
		AlertDialog dialog = latestDialog();
		Spinner to = dialog.findViewById(R.id.spinner_sendto);
		for (int i = 0; i < to.getCount(); i++) {
			// The spinner holds friend names; the matching position is selected, the last one if
			// names repeat.
			if (name.equals(to.getItemAtPosition(i))) {
				to.setSelection(i);
			}
		}
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Waits for the progress flag to drop, which marks the server's answer as handled.
		waitFor(() -> !activity.progressShowing);
	}

	private void installInvitationExtension() {
		Signature sig = new Signature("0102030405");
		// The same Signature object goes to the app's package info and to the extension, so both
		// report matching signatures.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { sig };
		PackageInfo ext = new PackageInfo();
		ext.packageName = "com.appspot.locmnglite.ext.invitation";
		ext.applicationInfo = new ApplicationInfo();
		ext.applicationInfo.packageName = ext.packageName;
		ext.signatures = new Signature[] { sig };
		shadowOf(app.getPackageManager()).installPackage(ext);
	}

	/** Bob's device registers itself at the server over HTTP, trusting me or not. */
	private void registerBob(boolean location, boolean messages) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("mode", "gcm");
		p.put("devregid", BOB_REG);
		// An empty string leaves the list without ME, so the server refuses that kind of request
		// from ME.
		p.put("loc_accounts", location ? hash(ME) : "");
		p.put("msg_accounts", messages ? hash(ME) : "");
		assertEquals(200, post(BOB, "/register", p));
	}

	private int post(String account, String path, Map<String, String> params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Identifies the caller to the server through both headers; the token is "token-" plus the
		// account.
		c.setRequestProperty("Authorization", "GoogleLogin auth=token-" + account);
		c.setRequestProperty("X-Account", account);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// The body is the params as the server's own format renders them, in UTF-8.
			out.write(ServerStub.format(params).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code completes the request before the connection is closed.
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}

	// --- small helpers

	private static String hash(String account) {
		// Lists hold accounts as String.hashCode values in decimal, e.g. "ab" gives 97*31+98 =
		// 3105.
		return String.valueOf(account.hashCode());
	}

	private static List<String> lists(String account, String key) {
		// Splits the server's comma-joined list into its entries, keeping their order.
		return Arrays.asList(ServerStub.registration(account).get(key).split(","));
	}

	private static String menuTitle(Activity activity) {
		// A fresh menu run through both callbacks shows the title for the activity's current
		// state.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu2).getTitle().toString();
	}

	private static String editText(int id) {
		EditText text = latestDialog().findViewById(id);
		// Null when the latest dialog has no such field.
		return text == null ? null : text.getText().toString();
	}

	/** Idles the main looper until the condition holds, for up to 5 s of background work. */
	private static void waitFor(BooleanSupplier condition) {
		// 100 tries with 50 ms sleeps gives the 5 s limit; idling first lets a condition already
		// met return without sleeping.
		for (int i = 0; i < 100; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps trying until the limit.
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met within 5 s");
	}
}
