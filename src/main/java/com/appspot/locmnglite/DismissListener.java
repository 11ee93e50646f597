package com.appspot.locmnglite;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
		
    final LocMngActivity activity;

    DismissListener(final LocMngActivity activity) {
            this.activity = activity;
    }
	
    public void onDismiss(DialogInterface dialog) {
            // Removing dialog 24 on dismiss makes the next showDialog rebuild it.
            this.activity.removeDialog(LocMngActivity.DIALOG_LICENSE);
    }

}
