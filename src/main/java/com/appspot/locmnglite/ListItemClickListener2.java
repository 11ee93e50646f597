/*
 * Handles a tap on a history list row. It moves the map to that row, makes the list focusable in
 * touch mode, selects the row and then refreshes the activity's entry button.
 */
package com.appspot.locmnglite;

import android.view.View;
import android.widget.AdapterView;

import com.appspot.logging.Logger;

final class ListItemClickListener2 implements AdapterView.OnItemClickListener {
    final LocMngActivity activity;

    private final MyListView listView;

    ListItemClickListener2(LocMngActivity activity, MyListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        String msg = "LocMngActivity onItemClick pos: " + position + ": id: " + id;
        Logger.init();

        // parent, view, position, id
        LocMngActivity.moveToHistoryRow(activity, (MyListView) l, position);

        // A ListView in touch mode does not display its selection unless it is focusable in touch
        // mode, so this step comes before setSelection.
        listView.setFocusableInTouchMode(true);

        listView.setSelection(position);

        activity.updateEntryButton();
    }
}
