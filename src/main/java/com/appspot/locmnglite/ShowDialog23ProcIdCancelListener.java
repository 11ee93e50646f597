/*
 * When its dialog is cancelled, shows DIALOG_FRIEND_LIST with the constructor's procId stored
 * under the "proc_id" key of a new Bundle. The activity's onCreateDialog and onPrepareDialog get
 * those arguments.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.os.Bundle;

final class ShowDialog23ProcIdCancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    private final int procId;

    ShowDialog23ProcIdCancelListener(final LocMngActivity activity, final int procId) {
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
