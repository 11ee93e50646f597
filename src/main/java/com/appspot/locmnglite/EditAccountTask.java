/*
 * Applies an account edit off the UI thread. It rebuilds the location-allowed and message-allowed
 * account lists, sends them through DeviceRegistrar.register with the stored "devregid" setting,
 * and updates the local entry only when that call returns 0. Three cases are handled. If
 * permissions changed but the account did not, oldAccount is toggled in the affected lists. If
 * both changed, oldAccount is removed from both lists and the new account is added where enabled.
 * If only the account changed, oldAccount is replaced in each list whose flag is on. Whatever the
 * outcome, the progress indicator is hidden and the friend list dialog is posted to the activity
 * handler.
 */
package com.appspot.locmnglite;

import java.util.List;

final class EditAccountTask
  implements Runnable
{
	final EditAccountListener listener;
	private final boolean friendChanged;
	private final boolean msgChanged;
	private final boolean accountChanged;
	private final Boolean enableFriend;
	private final Boolean enableMsg;
	private final String oldAccount;
	private final String account;
	private final int procId;
	private final String nickname;

	EditAccountTask(EditAccountListener listener, boolean friendChanged, boolean msgChanged, boolean accountChanged, Boolean enableFriend, String oldAccount, Boolean enableMsg, String account, int procId, String nickname)
	{
		this.listener = listener;
		this.friendChanged = friendChanged;
		this.msgChanged = msgChanged;
		this.accountChanged = accountChanged;
		this.enableFriend = enableFriend;
		this.oldAccount = oldAccount;
		this.enableMsg = enableMsg;
		this.account = account;
		this.procId = procId;
		this.nickname = nickname;
	}

	@Override
	public final void run() {
		List<String> friendList;
        List<String> msgList;
        int i = 0;
        // Set when the lists changed and have to be sent to the registration server
        boolean listsChanged = false;
        
        friendList = LocationProvider.getLocationAllowedAccounts(listener.activity.context);
        msgList = LocationProvider.getMessageAllowedAccountNames(listener.activity.context);

        if (((friendChanged == true) || (msgChanged == true)) && (accountChanged == false)) {
            if (friendChanged == true) {
                if (enableFriend == true) {
                    friendList.add(oldAccount);
                }
                else {
                    // indexOf returns -1 when the account is absent, so only the first match is
                    // removed and a missing one is ignored.
                    i = friendList.indexOf(oldAccount);
                    if (i >= 0) {
                        friendList.remove(i);
                    }
                }
            }
            if (msgChanged == true) {
                if (enableMsg == true) {
                  msgList.add(oldAccount);
                }
                else {
                    i = msgList.indexOf(oldAccount);
                    if (i >= 0) {
                        msgList.remove(i);
                    }
                }
            }
            
            listsChanged = true;
        }
        else if (((friendChanged == true) || (msgChanged == true)) && (accountChanged == true)) {
            // The old account is removed from both lists before the new one is added, so the
            // renamed account is not left under its old address.
            i = friendList.indexOf(oldAccount);
            if (i >= 0) {
                friendList.remove(i);
            }
            
            i = msgList.indexOf(oldAccount);
            if (i >= 0) {
                msgList.remove(i);
            }
            
            if (enableFriend == true) { 
                friendList.add(account);
            }
            if (enableMsg == true) { 
                msgList.add(account);
            }

            listsChanged = true;
        }
        else if ((friendChanged == false) && (msgChanged == false) && (accountChanged == true)) {
            if (enableFriend == true) {
                i = friendList.indexOf(oldAccount);
                if (i >= 0) {
                    friendList.remove(i);
                }
                
                friendList.add(account);
                listsChanged = true;
            }
            if (enableMsg == true) {
                i = msgList.indexOf(oldAccount);
                if (i >= 0) {
                    msgList.remove(i);
                }
                
                msgList.add(account);
                listsChanged = true;
            }
        }

        int res;
        // When listsChanged is false no server call is made and res is 0, so the local update
        // still runs.
        res = listsChanged ? DeviceRegistrar.register(listener.activity.context, LocationProvider.getSetting(listener.activity.context, "devregid"), friendList, msgList) : 0;

        // The local entry changes only when register returns 0; on any other value it keeps its
        // old values.
        if(res == 0) {
            LocationProvider.updateAccount(listener.activity.context, procId, nickname, account, enableFriend.booleanValue(), enableMsg.booleanValue());
        } else {
            listener.activity.handler.post(new ShowEditFailureToast(this));
        }

        LocMngActivity.hideProgress(listener.activity);
        // The friend list dialog is reopened on both paths, posted after any failure toast above.
        listener.activity.handler.post(new ShowSavedDialogTask(this));
    }
}
