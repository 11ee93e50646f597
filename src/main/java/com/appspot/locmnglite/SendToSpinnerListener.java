package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * Dialog button handler that sends to the account chosen in the spinner, with no message.
 */
final class SendToSpinnerListener implements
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
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param spinnerArg instance of Spinner
	 */
	SendToSpinnerListener(final LocMngActivity act,
			final Spinner spinnerArg) {
        this.activity = act;
        this.spinner = spinnerArg;
    }
	
	/**
	 * button dialog listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		String account = (String) spinner.getSelectedItem();
		// The chosen account is saved as the "sendto" setting before the send starts.
		LocationProvider.putSetting(activity.context, "sendto", account);
		LocMngActivity.sendTo(activity, account, null, false, false);
		dialog.dismiss();			
	}
}
