/*
 * On dismiss, removes the managed DIALOG_MESSAGE, so the next showDialog for it creates a fresh
 * dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog38DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog38DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_MESSAGE);
    }
}
