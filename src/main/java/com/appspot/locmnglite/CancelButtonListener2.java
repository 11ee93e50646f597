/*
 * Dialog click handler that cancels the dialog on any button press. It keeps the activity it was
 * built with.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * ダイアログキャンセル
 */
final class CancelButtonListener2 implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    CancelButtonListener2(final LocMngActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
