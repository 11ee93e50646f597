/*
 * Dismiss listener with an empty body: dismissing the attached dialog triggers no further action
 * from this class.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyDismissListenerB implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    EmptyDismissListenerB(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
