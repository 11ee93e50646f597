/*
 * On cancel, removes the managed DIALOG_REMOVE_ALL, so the next showDialog for it creates a fresh
 * dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog20CancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog20CancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_REMOVE_ALL);
    }
}
