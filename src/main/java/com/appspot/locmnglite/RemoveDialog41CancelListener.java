/*
 * On cancel, removes the managed DIALOG_EXT_MODE_SELECT, so it is rebuilt rather than reused when
 * next shown.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog41CancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog41CancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_EXT_MODE_SELECT);
    }
}
