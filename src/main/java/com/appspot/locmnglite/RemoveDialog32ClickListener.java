package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Any button, or cancelling it (Back), removes managed dialog 32, so the next showDialog(LocMngActivity.DIALOG_NOTIFY) builds it again.
 */
final class RemoveDialog32ClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog32ClickListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(LocMngActivity.DIALOG_NOTIFY);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_NOTIFY);
    }
}
