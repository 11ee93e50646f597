/*
 * List click handler that reopens the item menu for the clicked row: it removes the current item
 * menu, then shows it again with the row's numeric id as proc_id.
 */
package com.appspot.locmnglite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ProcIdClickListener implements AdapterView.OnItemClickListener {
	
    final LocMngActivity activity;
	
    ProcIdClickListener(final LocMngActivity activity) {
        this.activity = activity;
    }
	
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	ListView lv = (ListView) parent;
		// Removing first makes showDialog build a new dialog instead of reusing the old one.
		this.activity.removeDialog(LocMngActivity.DIALOG_ITEM_MENU);
		Bundle bun = new Bundle();
		bun.putInt("proc_id", Integer.parseInt((String) lv.getItemAtPosition(position)));
		this.activity.showDialog(LocMngActivity.DIALOG_ITEM_MENU, bun);
    }
}
