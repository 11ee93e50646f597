/*
 * Spinner handler that stores the selected text as the activity's dispDate, then refreshes the
 * entry flags of the MarkerListAdapter behind R.id.listview and notifies it so the list redraws.
 */
package com.appspot.locmnglite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

final class SpinnerSelectListenerN implements AdapterView.OnItemSelectedListener {
	
    final LocMngActivity activity;
    /**
     * Dialog view searched for the list; not the selected row view passed to onItemSelected.
     */
    private final View view;
	
    SpinnerSelectListenerN(final LocMngActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }
	
    /**
     * The view parameter is the selected row; the field of the same name is used instead.
     */
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    	Spinner spn = (Spinner) parent;
    	// 選択された項目を取得
    	String selected = (String) spn.getSelectedItem();
    	// Set before the refresh, which reads this new dispDate.
    	this.activity.dispDate = selected;
    	ListView lv = (ListView) this.view.findViewById(R.id.listview);
        MarkerListAdapter adapter = (MarkerListAdapter) lv.getAdapter();
        // view must contain R.id.listview backed by a MarkerListAdapter. Flags are refreshed for
        // getCurEntry() and the new date.
        adapter.refreshEntryFlags(this.activity.getCurEntry(), this.activity.dispDate);
        adapter.notifyDataSetChanged();
    }

	public void onNothingSelected(AdapterView parent) {}

}
