/*
 * Drives the friend dialogs of LocMngActivity through btn_menu's expandable menu, with
 * ShadowManagedDialogActivity shadowing its managed dialogs. Each step opens a dialog, fills it in
 * or taps it, presses a button and then takes the next dialog from latestDialog. The assertions
 * therefore rely on the newest dialog being the one the app has just shown. Results are checked
 * both on screen, in list rows and toasts, and in the stored accounts through LocationProvider. As
 * the assertions show, an account is trimmed, lower-cased and stored with "@gmail.com" after its
 * part before the "@".
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.clickMenuChild;
import static com.appspot.locmnglite.AppTestSupport.fillFriend;
import static com.appspot.locmnglite.AppTestSupport.idle;
import static com.appspot.locmnglite.AppTestSupport.latestDialog;
import static com.appspot.locmnglite.AppTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends while logged out: Friend > add, and edit / remove through the friend list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class FriendsTest {

	@Before
	public void freshProcess() {
		AppTestSupport.freshProcess();
	}

	/**
	 * Positions in the expandable menu: the Friend group is group 2, with add as child 0 and
	 * modify/remove as child 1.
	 */
	private static final int FRIEND_GROUP = 2, ADD = 0, MODIFY_REMOVE = 1;

	@Test
	public void friendIsAddedEditedAndRemovedLocally() {
		LocMngActivity activity = AppTestSupport.startAgreed();

		AlertDialog add = openMenu(activity, FRIEND_GROUP, ADD);
		// The last argument becomes the row's find status: true here shows txt_allow, and false in
		// the edit below shows txt_deny.
		fillFriend(add, "Bob", " Bob@Example.org", true);
		press(add, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Bob", LocationProvider.getNameByAccount(activity, "bob@gmail.com"));

		AlertDialog list = openMenu(activity, FRIEND_GROUP, MODIFY_REMOVE);
		assertEquals(1, listView(list).getCount());
		assertEquals("Bob", rowName(list, 0));
		assertEquals(activity.getString(R.string.txt_allow), rowText(list, 0, R.id.loc_find_status));

		tapRow(list, 0);
		// In the row menu, item 0 is Edit and item 1 is Remove.
		shadowOf(latestDialog()).clickOnItem(0); // Edit
		// Runs the posted work so that the edit dialog is showing before latestDialog reads it.
		idle();
		AlertDialog edit = latestDialog();
		assertEquals("Bob", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
		// The edit dialog shows only the part of the account before the "@".
		assertEquals("bob", ((EditText) edit.findViewById(R.id.edit_account)).getText().toString());
		fillFriend(edit, "Rob", "rob", false);
		press(edit, DialogInterface.BUTTON_POSITIVE);

		// Saving an edit shows the friend list again, built from the new data.
		list = latestDialog();
		assertTrue(list.isShowing());
		assertEquals("Rob", rowName(list, 0));
		assertEquals(activity.getString(R.string.txt_deny), rowText(list, 0, R.id.loc_find_status));

		tapRow(list, 0);
		shadowOf(latestDialog()).clickOnItem(1); // Remove
		idle();
		AlertDialog confirm = latestDialog();
		assertEquals(activity.getString(R.string.txt_remove_confirm), shadowOf(confirm).getTitle().toString());
		assertTrue(LocationProvider.getIdByAccount(activity, "rob@gmail.com") > 0); // only after confirming
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, LocationProvider.getIdByAccount(activity, "rob@gmail.com"));
		// Opening the list again rebuilds it from the store, so a count of 0 shows the row is
		// really gone.
		assertEquals(0, listView(openMenu(activity, FRIEND_GROUP, MODIFY_REMOVE)).getCount());
	}

	@Test
	public void addRejectsEachFailedCheckWithItsMessageAndTheDialogAgain() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		addFriend(activity, "Ann", "ann");

		// name, account, the message, and the account the dialog shows again
		String[][] cases = {
				{"", "carl", "Input name", "carl"},
				{"Carl", "", "Input account", ""},
				{"Ann", "carl", "nikname: Ann already exist", "carl"},
				{"Carl", "ANN@x.jp", "account: ann@gmail.com already exist", "ann"}};
		// One add dialog starts the run; each rejection shows a new dialog with the entered
		// values, and that dialog is the one the next case fills in.
		AlertDialog dialog = openMenu(activity, FRIEND_GROUP, ADD);
		for (String[] c : cases) {
			fillFriend(dialog, c[0], c[1], true);
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			AlertDialog again = latestDialog();
			assertNotSame(dialog, again);
			assertTrue(again.isShowing());
			assertEquals(c[3], ((EditText) again.findViewById(R.id.edit_account)).getText().toString());
			dialog = again;
		}
		assertEquals(2, LocationProvider.getAccounts(activity).size()); // _self and Ann only
	}

	@Test
	public void addIsRefusedOnceFourAccountsExist() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		addFriend(activity, "Ann", "ann");
		addFriend(activity, "Ben", "ben");
		addFriend(activity, "Cid", "cid"); // with the own account, four accounts

		// This uses clickMenuChild and not openMenu because no new dialog opens; the latest dialog
		// stays the closed menu.
		clickMenuChild(activity, FRIEND_GROUP, ADD);
		assertEquals(activity.getString(R.string.txt_max_accounts), ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the menu itself, and it has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, LocationProvider.getAccounts(activity).size());
	}

	@Test
	public void editWithATakenAccountChangesNothingAndShowsTheListAgain() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		addFriend(activity, "Ann", "ann");
		addFriend(activity, "Ben", "ben");

		AlertDialog list = openMenu(activity, FRIEND_GROUP, MODIFY_REMOVE);
		assertEquals("Ben", rowName(list, 1));
		tapRow(list, 1);
		shadowOf(latestDialog()).clickOnItem(0); // Edit
		idle();
		AlertDialog edit = latestDialog();
		((EditText) edit.findViewById(R.id.edit_account)).setText("ann");
		press(edit, DialogInterface.BUTTON_POSITIVE);

		// The rejected edit leaves Ben's name and account as they were, and the list is shown
		// again.
		assertEquals("account: ann@gmail.com already exist", ShadowToast.getTextOfLatestToast());
		list = latestDialog();
		assertTrue(list.isShowing());
		assertEquals("Ben", rowName(list, 1));
		assertEquals("Ben", LocationProvider.getNameByAccount(activity, "ben@gmail.com"));
	}

	@Test
	public void modifyAfterTheAccountWasDeletedThroughTheProviderOpensNothing() {
		LocMngActivity activity = AppTestSupport.startAgreed();
		addFriend(activity, "Ann", "ann");

		AlertDialog list = openMenu(activity, FRIEND_GROUP, MODIFY_REMOVE);
		tapRow(list, 0);
		AlertDialog menu = latestDialog();
		// The account is deleted after the row menu is shown but before Edit is chosen, so the row
		// now points to an account that no longer exists.
		activity.getContentResolver().delete(AccountsColumns.ACCOUNTS_URI, "account = ?", new String[] { "ann@gmail.com" });
		shadowOf(menu).clickOnItem(0); // Edit
		idle();
		// No edit dialog opened: the row menu is still the latest dialog, and it is closed.
		assertSame(menu, latestDialog());
		assertFalse(menu.isShowing());
	}

	private static void addFriend(LocMngActivity activity, String name, String account) {
		AlertDialog add = openMenu(activity, FRIEND_GROUP, ADD);
		fillFriend(add, name, account, true);
		press(add, DialogInterface.BUTTON_POSITIVE);
	}

	/** btn_menu, then the group and the child in the expandable menu; returns the dialog that opened. */
	private static AlertDialog openMenu(LocMngActivity activity, int group, int child) {
		// clickMenuChild returns the menu dialog; assertNotSame makes sure that the child opened a
		// different dialog.
		AlertDialog menu = clickMenuChild(activity, group, child);
		AlertDialog opened = latestDialog();
		assertNotSame(menu, opened);
		assertTrue(opened.isShowing());
		return opened;
	}

	private static ListView listView(AlertDialog list) {
		return (ListView) list.findViewById(R.id.listview);
	}

	private static void tapRow(AlertDialog list, int position) {
		ListView lv = listView(list);
		// The clicked view is built by the adapter for that position, so the click carries a view
		// with that row's contents.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
		idle();
	}

	private static String rowName(AlertDialog list, int position) {
		return rowText(list, position, R.id.nickname);
	}

	private static String rowText(AlertDialog list, int position, int id) {
		ListView lv = listView(list);
		// getView builds a new row on each call, so the text read reflects the adapter's data at
		// that moment.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}
}
