/*
 * On cancel, removes the managed DIALOG_MAIN_MENU, so the next showDialog for it creates a fresh
 * dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog15CancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog15CancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_MAIN_MENU);
    }
}
