/*
 * On cancel, removes the managed DIALOG_ITEM_MENU, so it is rebuilt rather than reused when next
 * shown.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class RemoveDialog22CancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog22CancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_ITEM_MENU);
    }
}
