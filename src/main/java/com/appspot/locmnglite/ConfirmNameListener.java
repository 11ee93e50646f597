/*
 * Dialog button handler that passes the stored name to LocMngActivity.requestLocation and then
 * dismisses the dialog, whichever button was pressed.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * 名前を現在のリストに追加
 */
final class ConfirmNameListener implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    /**
     * Fixed at construction and passed unchanged to the location request.
     */
    private final String name;
    
    /**
     * コンストラクタ
     * @param activity 呼び出し元
     * @param name 名前
     */
    ConfirmNameListener(final LocMngActivity activity, final String name) {
        this.activity = activity;
        this.name = name;
    }
    
    /**
     * ボタン押下時のイベントを記述
     */
    public void onClick(DialogInterface dialog, int which) {
        LocMngActivity.requestLocation(this.activity, this.name);
        dialog.dismiss();
    }
}
