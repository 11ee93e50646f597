package com.appspot.locmnglite;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;

/**
 * Long press only vibrates. It returns false, so it does not consume the event.
 */
final class ListItemLongClickVibrateListener implements AdapterView.OnItemLongClickListener {
    final LocMngActivity activity;

    ListItemLongClickVibrateListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView l, View v, int position, long id) {
        //Get Vibrator instance
        Vibrator vibrator = (Vibrator) activity.context.getSystemService(Context.VIBRATOR_SERVICE);

        //Start immediately, then vibrate/pause/vibrate 50 milliseconds each
        long[] pattern = {0, 50, 50, 50};

        //The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
        vibrator.vibrate(pattern, -1);
        return false;
    }
}
