/*
 * Turns a label picked from a dialog's items into the activity's numeric currentMode, then has the
 * activity apply that mode.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class ModeSelectListener implements DialogInterface.OnClickListener {

    final LocMngActivity activity;

    /**
     * This must be the same array the dialog shows, because which indexes it and each label is
     * compared with a string resource.
     */
    private final CharSequence[] items;

    ModeSelectListener(final LocMngActivity activity, final CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }
	
	public void onClick(DialogInterface dialog, int which) {
		// 0 is none and 1 is distance. An unmatched label leaves currentMode unchanged, and
		// extPointSelect runs either way.
		if (this.items[which].equals(this.activity.getResources().getString(R.string.txt_none))) {
			this.activity.currentMode = 0;
		} else if (this.items[which].equals(this.activity.getResources().getString(R.string.txt_ext_mode_distance))) {
			this.activity.currentMode = 1;
		}
		LocMngActivity.applyCurrentMode(this.activity);
	}
	
}
