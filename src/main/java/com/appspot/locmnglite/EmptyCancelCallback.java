/*
 * Cancel listener that does nothing when the dialog is cancelled; the stored activity reference is
 * never read.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyCancelCallback implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    EmptyCancelCallback(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
