/*
 * List click handler for the friend list dialog: it removes that dialog, then opens the
 * edit-friend menu with the clicked row's id as proc_id.
 */
package com.appspot.locmnglite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * リストアイテムがタップされた時の処理
 */
final class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final LocMngActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 
	 */
	ListItemClickListener(final LocMngActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * リストアイテムがタップされた時。
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ListView lv = (ListView) parent;
		this.activity.removeDialog(LocMngActivity.DIALOG_FRIEND_LIST);
		Bundle bun = new Bundle();
		// The row item must be a numeric String; "12" gives proc_id 12, while a non-numeric value
		// throws NumberFormatException.
		bun.putInt("proc_id", Integer.parseInt((String) lv.getItemAtPosition(position)));
		this.activity.showDialog(LocMngActivity.DIALOG_EDIT_FRIEND_MENU, bun);
	}
}
