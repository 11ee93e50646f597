/*
 * Makes the tapped row of a list backed by a MarkerListAdapter the activity's dispEntry, then
 * recomputes the adapter's entry flags for that entry and dispDate and redraws the list.
 */
package com.appspot.locmnglite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ListSelectionListener implements AdapterView.OnItemClickListener {
	
    final LocMngActivity activity;
	
    ListSelectionListener(final LocMngActivity activity) {
        this.activity = activity;
    }
	
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	ListView lv = (ListView) parent;
    	// If the list has no adapter, getAdapter returns null and the tap changes nothing.
    	MarkerListAdapter adapter = (MarkerListAdapter) lv.getAdapter();
    	// The clicked row becomes the displayed entry, and flags are refreshed for the current
    	// date.
    	if (adapter != null) {
    		this.activity.dispEntry = adapter.getAccount(position);
    		adapter.refreshEntryFlags(this.activity.dispEntry, this.activity.dispDate);
    		adapter.notifyDataSetChanged();
    	}
		
	};
}
