/*
 * Dismissing the attached dialog calls removeDialog(DIALOG_INVITATION), so the activity discards
 * it and the next showDialog with that id creates it afresh.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog37DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog37DismissListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_INVITATION);
    }
}
