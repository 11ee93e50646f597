/*
 * When an entry in a choice dialog is picked, copies it into the activity's search box. It then
 * dispatches a synthetic Enter key event, so the activity's own key handling processes it as a
 * submitted search.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SelectItemEnterListener implements DialogInterface.OnClickListener {
    final LocMngActivity activity;

    private final CharSequence[] items;

    SelectItemEnterListener(LocMngActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.searchText.setText(items[which]);
        // Only an ACTION_UP event is built; no matching ACTION_DOWN is sent first.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        activity.dispatchKeyEvent(event);
    }
}
