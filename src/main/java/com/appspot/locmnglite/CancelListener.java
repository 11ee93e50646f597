/*
 * Dialog click handler that cancels the dialog when pressed. The which index is ignored, so any
 * button gives the same result.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * キャンセル
 */
final class CancelListener implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    /**
     * コンストラクタ
     * @param activity 
     */
    CancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }
    
    /**
     * キャンセルボタンが押された時
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
