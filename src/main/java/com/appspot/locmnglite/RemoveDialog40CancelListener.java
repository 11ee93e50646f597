/*
 * On cancel, removes the managed DIALOG_POINT_ACTION, so it is rebuilt rather than reused when
 * next shown.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog40CancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog40CancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_POINT_ACTION);
    }
}
