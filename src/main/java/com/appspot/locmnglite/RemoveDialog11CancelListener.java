/*
 * On cancel, removes the managed DIALOG_ADD_FRIEND, so the next showDialog for it builds a fresh
 * dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog11CancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog11CancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_ADD_FRIEND);
    }
}
