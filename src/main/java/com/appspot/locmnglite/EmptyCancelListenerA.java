/*
 * Cancel listener with an empty body: cancelling the attached dialog triggers no further action
 * from this class.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyCancelListenerA implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    EmptyCancelListenerA(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
