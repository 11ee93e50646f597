/*
 * Opens the add-friend dialog pre-filled with an account, a nickname and the two permission flags,
 * packed into a Bundle under "account", "nickname", "enable_friend" and "enable_msg". As a
 * Runnable it can be posted to a handler, so showDialog runs on that handler's thread.
 */
package com.appspot.locmnglite;

import android.os.Bundle;

final class ShowFriendDialogTask
  implements Runnable
{
	final LocMngActivity activity;
	private final boolean enableMsg;
	private final boolean enableFriend;
	private final String nickname;
	private final String account;

	ShowFriendDialogTask(LocMngActivity activity, String account, String nickname, boolean enableFriend, boolean enableMsg)
	{
		this.activity = activity;
		this.account = account;
		this.nickname = nickname;
		this.enableFriend = enableFriend;
		this.enableMsg = enableMsg;
	}

	@Override
	public final void run() {
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("nickname", nickname);
        args.putBoolean("enable_friend", enableFriend);
        args.putBoolean("enable_msg", enableMsg);
        activity.showDialog(LocMngActivity.DIALOG_ADD_FRIEND, args);
    }
}
