/*
 * Dialog item handler for an entry's action menu. It matches the chosen item's text against the
 * localized remove, find-location and send-message labels and opens the matching dialog. The
 * remove dialog gets the stored position as proc_id; the other two get the stored name.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 選択した項目に対する操作
 */
final class ItemActionListener implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    /**
     * Same array the menu shows, so which can index it directly.
     */
    private final CharSequence[] items;

    private final int position;
    
    private final String name;
    
    /**
     * コンストラクタ
     * @param position クリックされた位置
     * @param items 選択された文字列配列
     */
    ItemActionListener(final LocMngActivity activity, final CharSequence[] items, final int position, final String name) {
        this.activity = activity;
        this.items = items;
        this.position = position;
        this.name = name;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Matching is by text, so items must hold these same resource strings; an item that
        // matches none does nothing.
        if (this.items[which].equals(activity.getResources().getString(R.string.txt_remove))) {
            Bundle bun = new Bundle();
            bun.putInt("proc_id", this.position);
            // Each branch builds its own Bundle, so only one key reaches each dialog.
            this.activity.showDialog(LocMngActivity.DIALOG_REMOVE_ALL, bun);

        } else if (this.items[which].equals(this.activity.getResources().getString(R.string.txt_find_loc))) {
            Bundle bun = new Bundle();
            bun.putString("name", this.name);
            this.activity.showDialog(LocMngActivity.DIALOG_SEND_CONFIRM, bun);
        } else if (this.items[which].equals(this.activity.getResources().getString(R.string.txt_send_message))) {
            Bundle bun = new Bundle();
            bun.putString("name", this.name);
            this.activity.showDialog(LocMngActivity.DIALOG_SEND_TEXT, bun);
        }
    }
}
