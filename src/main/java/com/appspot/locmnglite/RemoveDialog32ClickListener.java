package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Any button, or cancelling it (Back), removes managed dialog 32, so the next showDialog(32) builds it again.
 */
final class RemoveDialog32ClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    RemoveDialog32ClickListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(32);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(32);
    }
}
