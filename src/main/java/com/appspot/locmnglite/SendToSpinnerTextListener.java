package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Dialog button handler like SendToSpinnerTextCheckListener but without a check box, so the
 * wake-up flag is always false.
 */
final class SendToSpinnerTextListener implements
android.content.DialogInterface.OnClickListener {
	
	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;
	
	/**
	 * instance of Spinner
	 */
	private final Spinner spinner;
	
	/**
	 * instance of EditText
	 */
	private final EditText textField;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param spinnerArg instance of Spinner
	 * @param textEdit instance of EditText
	 */
	SendToSpinnerTextListener(final LocMngActivity act,
			final Spinner spinnerArg, final EditText textEdit) {
        this.activity = act;
        this.spinner = spinnerArg;
        this.textField = textEdit;
    }
	
	/**
	 * button listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		String account = (String) spinner.getSelectedItem();
		String message = textField.getText().toString().trim();
		LocationProvider.putSetting(activity.context, "sendto", account);
		// Unlike the other send handlers, the last sendTo argument is true here. The message is
		// trimmed first.
		LocMngActivity.sendTo(activity, account, message, false, true);
		dialog.dismiss();
			
	}
}
