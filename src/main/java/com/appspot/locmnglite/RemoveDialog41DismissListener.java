/*
 * On dismiss, removes the managed DIALOG_EXT_MODE_SELECT, so the next showDialog for it creates a
 * fresh dialog instance.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog41DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog41DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_EXT_MODE_SELECT);
    }
}
