package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog button handler that sends typed text to the account fixed when this listener was built,
 * not one picked in the dialog.
 */
final class SendToTextListener implements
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
	 * account string to send message
	 */
	private final String account;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param textEdit instance of EditText
	 * @param accountName account name
	 */
	SendToTextListener(final LocMngActivity act,
			final EditText textEdit, final String accountName) {
        this.activity = act;
        this.textField = textEdit;
        this.account = accountName;
    }
	
	/**
	 * button dialog listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		// Leading and trailing spaces are trimmed. The account is then saved as "sendto" before
		// the send.
		String message = textField.getText().toString().trim();
		LocationProvider.putSetting(activity.context, "sendto", account);
		LocMngActivity.sendTo(activity, account, message, false, false);
		dialog.dismiss();
			
	}
}
