/*
 * Empty dismiss callback: the dialog's dismissal is ignored, and the activity field is only
 * stored, never read.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyDismissCallback implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    EmptyDismissCallback(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
