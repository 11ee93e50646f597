/*
 * On dismiss, drops the managed DIALOG_EDIT_FRIEND_MENU, so the activity creates it again the next
 * time it is shown.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog12DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog12DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_EDIT_FRIEND_MENU);
    }
}
