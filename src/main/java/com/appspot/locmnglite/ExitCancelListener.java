/*
 * Dialog click handler that cancels the dialog and then finishes the activity, whichever button
 * was pressed.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {

    final LocMngActivity activity;

    ExitCancelListener(final LocMngActivity activity) {
        this.activity = activity;
    }
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();        
		this.activity.finish();
	}
	
}
