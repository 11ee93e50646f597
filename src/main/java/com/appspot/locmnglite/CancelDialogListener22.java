package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Dialog button handler that only cancels the dialog; any cancel listener set on the dialog also
 * runs.
 */
final class CancelDialogListener22 implements
android.content.DialogInterface.OnClickListener {
	
	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;

	/**
	 * constructor
	 * @param act Instance of LocMngActivity
	 */
	CancelDialogListener22(final LocMngActivity act) {
        this.activity = act;
    }
	
	/**
	 * button cancel listener
	 * @param dialog Instance of DialogInterface
	 * @param which Instance of which
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		dialog.cancel();
	}
}
