package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Dialog button handler that only cancels the dialog. cancel() also triggers any cancel listener
 * set on it.
 */
final class CancelDialogListener32 implements
android.content.DialogInterface.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 */
	CancelDialogListener32(final LocMngActivity act) {
        this.activity = act;
    }
	
	/**
	 * button cancel listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		dialog.cancel();
	}
}
