/*
 * Click listener whose handler ignores every button, so the dialog is not dismissed or changed by
 * this code.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    final LocMngActivity activity;

    EmptyClickListener(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
