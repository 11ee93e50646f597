/*
 * Adds a new account to the server-side friend and message lists, then stores it locally, running
 * off the UI thread after the add-account dialog. It reads both allowed-account lists from
 * LocationProvider and appends the account to each list whose flag is on. It sends the lists with
 * the stored "devregid" setting through DeviceRegistrar.register, and inserts the account only
 * when that call returns 0. On any other result it posts a failure toast to the activity handler
 * and reopens the add dialog with the entered values.
 */
package com.appspot.locmnglite;

import java.util.List;

final class AccountRegisterTask
  implements Runnable
{
	final AddAccountListener listener;
	private final Boolean enableFriend;
	private final Boolean enableMsg;
	private final String account;
	private final String nickname;

	AccountRegisterTask(AddAccountListener listener, Boolean enableFriend, Boolean enableMsg, String account, String nickname)
	{
		this.listener = listener;
		this.enableFriend = enableFriend;
		this.enableMsg = enableMsg;
		this.account = account;
		this.nickname = nickname;
	}

	@Override
	public final void run() {
        // Starts at 0, so with both flags off nothing is sent and the account is still inserted
        // locally.
        int result = 0;
        if(enableFriend.booleanValue() || enableMsg.booleanValue()) {
            List friendList = LocationProvider.getLocationAllowedAccounts(listener.activity.context);
            if(enableFriend.booleanValue()) {
                friendList.add(account);
            }

            List msgList = LocationProvider.getMessageAllowedAccountNames(listener.activity.context);
            if(enableMsg.booleanValue()) {
                msgList.add(account);
            }

            result = DeviceRegistrar.register(listener.activity.context, LocationProvider.getSetting(listener.activity.context, "devregid"), friendList, msgList);
        }

        if(result == 0) {
            LocationProvider.insertAccount(listener.activity.context, nickname, account, enableFriend.booleanValue(), enableMsg.booleanValue());
        } else {
            listener.activity.handler.post(new ShowRegisterFailureToast(this));
            LocMngActivity.showAddDialog(listener.activity, account, nickname, enableFriend.booleanValue(), enableMsg.booleanValue());
        }

        // The progress indicator is hidden on both the success and the failure path.
        LocMngActivity.hideProgress(listener.activity);
	}
}
