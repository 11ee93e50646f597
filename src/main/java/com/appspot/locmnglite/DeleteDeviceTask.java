/*
 * Background Runnable that deletes one device entry. It looks up the entry's account by id and
 * drops it from the location-allowed and message-allowed account lists. If the account was in
 * either list, the trimmed lists go to DeviceRegistrar.register. Only a zero result deletes the
 * account row and its location history; a nonzero result posts DeleteFailedToast instead. Either
 * way it hides the progress indicator and posts ShowDeleteDialogTask, so the friend list is shown
 * again on the handler's thread. DeviceDeleteClickListener starts it on a new thread.
 */
package com.appspot.locmnglite;

import java.util.HashMap;
import java.util.List;

    /**
     * デバイス削除実行
     */
    final class DeleteDeviceTask implements Runnable {
        
        final DeviceDeleteClickListener parent;

        /**
         * Row id of the account to delete; it keys both the account lookup and deleteAccount.
         */
        private final int deviceId;

        /**
         * コンストラクタ
         * @param parent
         * @param deviceId
         */
        DeleteDeviceTask(final DeviceDeleteClickListener parent, final int deviceId) {
            this.parent = parent;
            this.deviceId = deviceId;
        }
        
        public void run() {
            // Starts at 0, so an account found in neither list skips registration and still counts
            // as success.
            int result = 0;
            List<String> friendList = LocationProvider.getLocationAllowedAccounts(this.parent.activity.context);
            List<String> msgList = LocationProvider.getMessageAllowedAccountNames(this.parent.activity.context);
            HashMap<String,String> map = LocationProvider.getAccountById(this.parent.activity.context, deviceId);
            String account = map.get("account");
            // indexOf gives -1 when the account is absent from a list.
            int friendIndex = friendList.indexOf(account);
            int msgIndex = msgList.indexOf(account);
            
            // Both lists are sent together even when only one changed, e.g. an account only in
            // msgList still resends the unchanged friendList.
            if (friendIndex >= 0 || msgIndex >= 0) {
                if (friendIndex >= 0) {
                    friendList.remove(friendIndex);
                }
                if (msgIndex >= 0) {
                    msgList.remove(msgIndex);
                }
                result = DeviceRegistrar.register(
                		this.parent.activity.context, 
                		LocationProvider.getSetting(this.parent.activity.context, "devregid"), 
                		friendList, 
                		msgList);
            }
            if (result == 0) {
                LocationProvider.deleteAccount(this.parent.activity.context, deviceId);
                // History is deleted by account name, which was read before the account row was
                // removed.
                LocationProvider.deleteLocationHistoryByEntry(this.parent.activity.context, account);
            } else {
            	this.parent.activity.handler.post(new DeleteFailedToast(this));
            }
            // Runs after both outcomes, so progress is hidden on success and on failure.
            LocMngActivity.hideProgress(this.parent.activity);
            this.parent.activity.handler.post(new ShowDeleteDialogTask(this));
        }
    }
