/*
 * Dialog click handler that cancels the dialog on any button; the activity reference is only
 * stored.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class CancelOptionListener implements DialogInterface.OnClickListener {

    final LocMngActivity activity;

    CancelOptionListener(final LocMngActivity activity) {
        this.activity = activity;
    }
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
