/*
 * Runnable posted to the activity handler after a device delete attempt; it shows the friend list
 * dialog again.
 */
package com.appspot.locmnglite;

    /**
     * メインスレッドで実行
     */
    final class ShowDeleteDialogTask implements Runnable {
        
        final DeleteDeviceTask parent;

        ShowDeleteDialogTask(final DeleteDeviceTask parent) {
            this.parent = parent;
        }
        
        public void run() {
            // The activity is reached through the delete task and then its parent click listener.
            this.parent.parent.activity.showDialog(LocMngActivity.DIALOG_FRIEND_LIST);
        }
    }
