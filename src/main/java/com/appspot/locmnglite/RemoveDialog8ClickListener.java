package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Any button, or cancelling it (Back), removes managed dialog 8, so the next showDialog(LocMngActivity.DIALOG_ADDRESS) builds it again.
 */
final class RemoveDialog8ClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog8ClickListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(LocMngActivity.DIALOG_ADDRESS);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(LocMngActivity.DIALOG_ADDRESS);
    }
}
