/*
 * Handles the confirm button of the add-account dialog: it normalizes the entered account, checks
 * the nickname and account, and then stores the account. Each failed check shows a toast, cancels
 * the dialog and reopens it through LocMngActivity.showAddDialog with the values entered so far.
 * When AppUtil.isDeviceRegistered returns false the account is inserted locally with no server
 * call. Otherwise the progress indicator is shown and AccountRegisterTask runs on a new thread;
 * that task updates the server lists and hides the indicator.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

final class AddAccountListener
  implements android.content.DialogInterface.OnClickListener
{
	final LocMngActivity activity;
	private final CheckBox allowFriendBox;
	private final CheckBox allowMsgBox;
	private final EditText nameField;
	private final EditText accountField;

	AddAccountListener(LocMngActivity activity, EditText nameField, EditText accountField, CheckBox allowFriendBox, CheckBox allowMsgBox)
	{
		this.activity = activity;
		this.nameField = nameField;
		this.accountField = accountField;
		this.allowFriendBox = allowFriendBox;
		this.allowMsgBox = allowMsgBox;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A name of exactly "none" is cleared, so it then fails the empty-name check below.
        if(nameField.getText().toString().equals("none")) {
            nameField.setText(null);
        }

        String nickname = nameField.getText().toString();
        String account = accountField.getText().toString().trim().toLowerCase(Locale.ENGLISH).split("@")[0] + "@gmail.com";
        Boolean enableFriend = allowFriendBox.isChecked();
        // The message flag is always true unless LocMngFlags.forceSendTo lets the checkbox decide.
        Boolean enableMsg = true;
        if(LocMngFlags.forceSendTo) {
            enableMsg = allowMsgBox.isChecked();
        }

        if(nickname.length() <= 0) {
            Toast.makeText(activity.context, "Input name", Toast.LENGTH_SHORT).show();
            dialog.cancel();
            LocMngActivity.showAddDialog(activity, account, nickname, enableFriend, enableMsg);
        } else if(account.length() <= 10) {
            Toast.makeText(activity.context, "Input account", Toast.LENGTH_SHORT).show();
            dialog.cancel();
            LocMngActivity.showAddDialog(activity, account, nickname, enableFriend, enableMsg);
        } else if(LocationProvider.getIdByName(activity.context, nickname) > 0) {
            Toast.makeText(activity.context, "nikname: " + nickname + " already exist", Toast.LENGTH_LONG).show();
            dialog.cancel();
            LocMngActivity.showAddDialog(activity, account, nickname, enableFriend, enableMsg);
        } else if(LocationProvider.getIdByAccount(activity.context, account) > 0) {
            Toast.makeText(activity.context, "account: " + account + " already exist", Toast.LENGTH_LONG).show();
            dialog.cancel();
            LocMngActivity.showAddDialog(activity, account, nickname, enableFriend, enableMsg);
        } else {
            if(!AppUtil.isDeviceRegistered(activity.context)) {
                LocationProvider.insertAccount(activity.context, nickname, account, enableFriend, enableMsg);
            } else {
                activity.showProgress();
                // The task keeps this listener to reach the activity's context and handler.
                new Thread(new AccountRegisterTask(this, enableFriend, enableMsg, account, nickname)).start();
            }
        }
    }
}
