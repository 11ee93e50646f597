package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * Dialog button handler that stores the spinner's chosen account as "sendto" and passes it to
 * LocMngActivity.showEntry.
 */
final class ForwardSelectedListener implements
android.content.DialogInterface.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;
	
	/**
	 * Instance of Spinner
	 */
	private final Spinner spinner;

	/**
	 * constructor
	 * @param act Instance of LocMngActivity
	 * @param spinnerArg Instance of Spinner
	 */
	ForwardSelectedListener(final LocMngActivity act,
			final Spinner spinnerArg) {
        this.activity = act;
        this.spinner = spinnerArg;
    }

	/**
	 * button select dialog listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
			String account = (String) spinner.getSelectedItem();
			// The setting is written before showEntry runs, then the dialog is dismissed.
			LocationProvider.putSetting(activity.context, "sendto", account);
            LocMngActivity.sendPing(activity, account);
			dialog.dismiss();
	}
	
}
