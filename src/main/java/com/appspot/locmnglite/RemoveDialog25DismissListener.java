/*
 * On dismiss, removes the managed DIALOG_DISP_MARKER, so it is rebuilt rather than reused when
 * next shown.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog25DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog25DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_DISP_MARKER);
    }
}
