/*
 * Dismiss listener that does nothing on dismissal and keeps an activity reference that is never
 * read.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyDismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    EmptyDismissListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
