package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Any button removes managed dialog 8, so the next showDialog(8) builds it again.
 */
final class RemoveDialog8ClickListener implements DialogInterface.OnClickListener {
    final LocMngActivity activity;

    RemoveDialog8ClickListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(8);
    }
}
