/*
 * On dismiss, removes the managed DIALOG_RECV_INFO, so the next showDialog for it creates a fresh
 * dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog21DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog21DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_RECV_INFO);
    }
}
