package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Dialog button handler that sends a typed message to the spinner's account, with the wake-up flag
 * taken from the check box.
 */
final class SendToSpinnerTextCheckListener implements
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
	 * instance of CheckBox
	 */
	private final CheckBox checkBox;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param spinnerArg Spinner of account name
	 * @param textEdit EditText of message
	 * @param checkBoxArg instance of CheckBox
	 */
	SendToSpinnerTextCheckListener(final LocMngActivity act,
			final Spinner spinnerArg, final EditText textEdit,
			final CheckBox checkBoxArg) {
        this.activity = act;
        this.spinner = spinnerArg;
        this.textField = textEdit;
        this.checkBox = checkBoxArg;
    }
	
	/**
	 * button dialog listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		String account = (String) spinner.getSelectedItem();
		// The message is trimmed, so text of only spaces is sent as an empty string.
		String message = textField.getText().toString().trim();
		Boolean wakeup = checkBox.isChecked();
		// The account is saved as the "sendto" setting before the send starts.
		LocationProvider.putSetting(activity.context, "sendto", account);
		LocMngActivity.sendTo(activity, account, message, wakeup, false);
		dialog.dismiss();
			
	}
}
