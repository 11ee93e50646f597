/*
 * On dismiss, removes the managed DIALOG_MAIN_MENU, so it is rebuilt rather than reused when next
 * shown.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog15DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog15DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_MAIN_MENU);
    }
}
