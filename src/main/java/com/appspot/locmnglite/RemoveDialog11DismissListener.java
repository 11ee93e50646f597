/*
 * On dismiss, removes the managed DIALOG_ADD_FRIEND, so it is created anew rather than reused on
 * its next showing.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog11DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog11DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_ADD_FRIEND);
    }
}
