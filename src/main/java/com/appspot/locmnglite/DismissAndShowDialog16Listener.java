/*
 * Button handler that dismisses its own dialog first and then shows the activity's
 * DIALOG_GOOGLE_ACCOUNTS dialog, whichever button was pressed.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class DismissAndShowDialog16Listener implements DialogInterface.OnClickListener {
    final LocMngActivity activity;

    DismissAndShowDialog16Listener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        activity.showDialog(LocMngActivity.DIALOG_GOOGLE_ACCOUNTS);
    }
}
