/*
 * On cancel, removes the managed DIALOG_EDIT_FRIEND_MENU so it is rebuilt next time, then shows
 * DIALOG_FRIEND_LIST in its place.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog12CancelShowDialog23Listener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog12CancelShowDialog23Listener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_EDIT_FRIEND_MENU);
        activity.showDialog(LocMngActivity.DIALOG_FRIEND_LIST);
    }
}
