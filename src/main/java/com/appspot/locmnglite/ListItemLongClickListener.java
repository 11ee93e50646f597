package com.appspot.locmnglite;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;

/**
 * Long press vibrates, selects the row, and opens dialog 22 with the row value as "proc_id". It
 * returns false, so it does not consume the event.
 */
final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final LocMngActivity activity;

    private final MyListView listView;

    ListItemLongClickListener(LocMngActivity activity, MyListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView l, View v, int position, long id) {
        //Get Vibrator instance
        Vibrator vibrator = (Vibrator) activity.context.getSystemService(Context.VIBRATOR_SERVICE);

        //Start immediately, then vibrate/pause/vibrate 50 milliseconds each
        long[] pattern = {0, 50, 50, 50};

        //The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
        vibrator.vibrate(pattern, -1);

        // parent, view, position, id
        LocMngActivity.moveToHistoryRow(activity, (MyListView) l, position);

        listView.setSelection(position);

        Bundle args = new Bundle();
        String procId = (String) listView.getItemAtPosition(position);
        // The row item must be a decimal integer string; anything else throws
        // NumberFormatException here.
        args.putInt("proc_id", Integer.parseInt(procId));

        activity.showDialog(LocMngActivity.DIALOG_ITEM_MENU, args);
        activity.updateEntryButton();
        return false;
    }
}
