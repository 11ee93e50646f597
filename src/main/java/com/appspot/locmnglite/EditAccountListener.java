/*
 * Handles the confirm button of the edit-account dialog for the stored entry procId, comparing the
 * entered values with the old ones it was built with. The account text is normalized as in the add
 * dialog and the nickname and account are checked. A changed nickname or account is refused if
 * another entry already uses it. When the device is registered and the account or either
 * permission changed, EditAccountTask runs on a new thread to update the server lists and the
 * local entry. Otherwise any change, including a nickname-only one, is written locally and the
 * friend list dialog is shown. Unlike the add dialog, a failed check cancels the dialog without
 * reopening it.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

final class EditAccountListener
  implements android.content.DialogInterface.OnClickListener
{
	final LocMngActivity activity;
	private final CheckBox allowFriendBox;
	private final CheckBox allowMsgBox;
	private final EditText nameField;
	private final EditText accountField;
	private final String oldNickname;
	private final String oldAccount;
	private final Boolean oldEnableFriend;
	private final Boolean oldEnableMsg;
	private final int procId;

	EditAccountListener(LocMngActivity activity, EditText nameField, EditText accountField, CheckBox allowFriendBox, CheckBox allowMsgBox, String oldNickname, String oldAccount, Boolean oldEnableFriend, Boolean oldEnableMsg, int procId)
	{
		this.activity = activity;
		this.nameField = nameField;
		this.accountField = accountField;
		this.allowFriendBox = allowFriendBox;
		this.allowMsgBox = allowMsgBox;
		this.oldNickname = oldNickname;
		this.oldAccount = oldAccount;
		this.oldEnableFriend = oldEnableFriend;
		this.oldEnableMsg = oldEnableMsg;
		this.procId = procId;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean nameChanged;
        boolean accountChanged;
        String nickname = nameField.getText().toString();
        String account = accountField.getText().toString().trim().toLowerCase(Locale.ENGLISH).split("@")[0] + "@gmail.com";
        Boolean enableFriend = allowFriendBox.isChecked();
        Boolean enableMsg = true;
        if(LocMngFlags.forceSendTo) {
            enableMsg = allowMsgBox.isChecked();
        }

        if(nickname.length() <= 0) {
            Toast.makeText(activity.context, "Input name", Toast.LENGTH_SHORT).show();
            dialog.cancel();
            return;
        }

        // "@gmail.com" alone is 10 characters, so this rejects an empty user part.
        if(account.length() <= 10) {
            Toast.makeText(activity.context, "Input account", Toast.LENGTH_SHORT).show();
            dialog.cancel();
            return;
        }

        // Only a changed nickname is looked up, so keeping the entry's own nickname is not
        // reported as a duplicate.
        if(!this.oldNickname.equals(nickname)) {
            if(LocationProvider.getIdByName(activity.context, nickname) > 0) {
                Toast.makeText(activity.context, "nikname: " + nickname + " already exist", Toast.LENGTH_LONG).show();
                dialog.cancel();
                return;
            }
            nameChanged = true;
        }
        else {
            nameChanged = false;
        }

        // Likewise, the account is looked up only when it differs from oldAccount.
        if(!this.oldAccount.equals(account)) {
            if(LocationProvider.getIdByAccount(activity.context, account) > 0) {
                Toast.makeText(activity.context, "account: " + account + " already exist", Toast.LENGTH_LONG).show();
                dialog.cancel();
                return;
            }
            accountChanged = true;
        }
        else {
            accountChanged = false;
        }

        // friendChanged and msgChanged go to EditAccountTask, which uses them to choose how to
        // rewrite the lists.
        boolean friendChanged = this.oldEnableFriend != enableFriend;
        boolean msgChanged = this.oldEnableMsg != enableMsg;
        // A nickname-only change never reaches the server; it falls through to the local update
        // below.
        if(AppUtil.isDeviceRegistered(activity.context) && (accountChanged || friendChanged || msgChanged)) {
            activity.showProgress();
            new Thread(new EditAccountTask(this, friendChanged, msgChanged, accountChanged, enableFriend, this.oldAccount, enableMsg, account, this.procId, nickname)).start();
        } else if(accountChanged || friendChanged || msgChanged || nameChanged) {
            LocationProvider.updateAccount(activity.context, this.procId, nickname, account, enableFriend.booleanValue(), enableMsg.booleanValue());
            activity.showDialog(LocMngActivity.DIALOG_FRIEND_LIST);
        }
    }
}
