/*
 * Dialog click handler that cancels its dialog whatever button index arrives, so one instance can
 * serve any button.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * ダイアログキャンセル。
 */
final class CancelDialogListener2 implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    /**
     * コンストラクタ
     * @param activity 
     */
    CancelDialogListener2(final LocMngActivity activity) {
        this.activity = activity;
    }
    
    /**
     * ダイアログキャンセル。
     */
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also runs any cancel listener set on the dialog, which dismiss() would not.
        dialog.cancel();
    }
}
