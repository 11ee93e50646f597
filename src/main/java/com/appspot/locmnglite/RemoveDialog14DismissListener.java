/*
 * Dismiss listener created with a procId that removes the managed DIALOG_EDIT_FRIEND when the
 * dialog closes, so its next showDialog call builds a new dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.os.Bundle;

final class RemoveDialog14DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    private final int procId;

    RemoveDialog14DismissListener(final LocMngActivity activity, final int procId) {
        this.activity = activity;
        this.procId = procId;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_EDIT_FRIEND);
        final Bundle args = new Bundle();
        args.putInt("proc_id", procId);
    }
}
