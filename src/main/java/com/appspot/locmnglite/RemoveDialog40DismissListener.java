/*
 * On dismiss, removes the managed DIALOG_POINT_ACTION, so the next showDialog for it creates a
 * fresh dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog40DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog40DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_POINT_ACTION);
    }
}
