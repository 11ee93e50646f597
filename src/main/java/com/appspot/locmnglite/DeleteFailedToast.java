/*
 * Runnable posted to the activity handler when a device delete fails; it shows a long toast with
 * the txt_failure string.
 */
package com.appspot.locmnglite;

import android.widget.Toast;

    /**
     * 削除失敗メッセージ表示
     */
    final class DeleteFailedToast implements Runnable {
        
        final DeleteDeviceTask parent;

        DeleteFailedToast(final DeleteDeviceTask parent) {
            this.parent = parent;
        }
        
        public void run() {
            // The activity is reached through the delete task and then its parent click listener.
            Toast.makeText(this.parent.parent.activity, this.parent.parent.activity.getResources().getString(R.string.txt_failure), Toast.LENGTH_LONG).show();
        }
    }
