/*
 * Cancel listener with an empty body: cancelling the attached dialog triggers no further action
 * from this class.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyCancelListenerG implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    EmptyCancelListenerG(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
