/*
 * On cancel, reopens DIALOG_FRIEND_LIST with a fresh Bundle holding the procId fixed at
 * construction under "proc_id". The activity's dialog creation and preparation callbacks receive
 * that value.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.os.Bundle;

final class ShowDialog23CancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    private final int procId;

    ShowDialog23CancelListener(final LocMngActivity activity, final int procId) {
        this.activity = activity;
        this.procId = procId;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        final Bundle args = new Bundle();
        args.putInt("proc_id", procId);
        activity.showDialog(LocMngActivity.DIALOG_FRIEND_LIST, args);
    }
}
