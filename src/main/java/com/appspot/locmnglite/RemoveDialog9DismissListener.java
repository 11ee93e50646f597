/*
 * On dismiss, drops the managed DIALOG_ENTRY_LIST so it is rebuilt next time, then refreshes the
 * activity's entry button.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog9DismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RemoveDialog9DismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_ENTRY_LIST);
        activity.updateEntryButton();
    }
}
