/*
 * Cancel listener that ignores the cancellation; it stores the activity but never reads it.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class QuietCancelListener implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    QuietCancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
