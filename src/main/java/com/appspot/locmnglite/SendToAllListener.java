package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog button handler that sends typed text to the literal account "all".
 */
final class SendToAllListener implements
android.content.DialogInterface.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;

	/**
	 * instance of EditText
	 */
	private final EditText textField;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param textEdit instance EditText
	 */
	SendToAllListener(final LocMngActivity act,
			final EditText textEdit) {
        this.activity = act;
        this.textField = textEdit;
    }
	
	/**
	 * button dialog listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		String message = textField.getText().toString().trim();
		// The "sendto" setting is left unchanged, unlike the per-account send handlers.
		LocMngActivity.sendTo(activity, "all", message, false, false);
		dialog.dismiss();					
	}
}
