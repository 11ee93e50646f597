/*
 * Spinner handler that stores the selected item text directly in the activity's dispNum; nothing
 * is redrawn here.
 */
package com.appspot.locmnglite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	
    final LocMngActivity activity;
	
    SpinnerSelectListener(final LocMngActivity activity) {
        this.activity = activity;
    }
	
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    	Spinner spn = (Spinner) parent;
    	// 選択された項目を取得
    	String selected = (String) spn.getSelectedItem();
    	// The item must be a String, or the cast above throws ClassCastException.
    	this.activity.dispNum = selected;
    }

	public void onNothingSelected(AdapterView parent) {}
	
}
