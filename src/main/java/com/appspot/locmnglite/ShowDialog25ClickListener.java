/*
 * View click listener that opens managed dialog DIALOG_DISP_MARKER on the activity each time the
 * attached view is tapped.
 */
package com.appspot.locmnglite;

import android.view.View;

final class ShowDialog25ClickListener implements View.OnClickListener {
    final LocMngActivity activity;

    ShowDialog25ClickListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDialog(LocMngActivity.DIALOG_DISP_MARKER);
    }
}
