/*
 * Handles a tap on a row of the point list. It moves the map to the point listed at that position,
 * then selects the same position in the list view given at construction.
 */
package com.appspot.locmnglite;

import android.view.View;
import android.widget.AdapterView;

final class ListSelectClickListener implements AdapterView.OnItemClickListener {
    final LocMngActivity activity;

    private final MyListView listView;

    ListSelectClickListener(LocMngActivity activity, MyListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // parent, view, position, id
        LocMngActivity.moveToListedPoint(activity, (MyListView) l, position);
        listView.setSelection(position);
    }
}
