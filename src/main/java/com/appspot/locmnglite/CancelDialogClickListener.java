/*
 * Button handler that cancels its dialog whichever button was pressed, so the dialog's cancel
 * listener also runs.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final LocMngActivity activity;

    CancelDialogClickListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
