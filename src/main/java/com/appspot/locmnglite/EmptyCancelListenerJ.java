/*
 * Cancel listener with an empty body: cancelling the attached dialog triggers no further action
 * from this class.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyCancelListenerJ implements DialogInterface.OnCancelListener {
    final LocMngActivity activity;

    EmptyCancelListenerJ(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
