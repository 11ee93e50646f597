/*
 * Dismiss listener with an empty body: dismissing the attached dialog triggers no further action
 * from this class.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyDismissListener2 implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    EmptyDismissListener2(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
