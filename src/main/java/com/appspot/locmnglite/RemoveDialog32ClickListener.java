package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Any button removes managed dialog 32, so the next showDialog(32) builds it again.
 */
final class RemoveDialog32ClickListener implements DialogInterface.OnClickListener {
    final LocMngActivity activity;

    RemoveDialog32ClickListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(32);
    }
}
