/*
 * Confirms the two-spinner entry picker. The selected name is mapped to its stored account, or
 * kept as it is when LocationProvider finds no account for it. That account is saved as the
 * current entry together with the selected value, and then the overlays are rebuilt.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.Spinner;

final class SpinnerConfirmListener
  implements android.content.DialogInterface.OnClickListener
{
	final LocMngActivity activity;
	private final Spinner nameSpinner;
	private final Spinner valueSpinner;

	SpinnerConfirmListener(LocMngActivity activity, Spinner nameSpinner, Spinner valueSpinner)
	{
		this.activity = activity;
		this.nameSpinner = nameSpinner;
		this.valueSpinner = valueSpinner;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String account;
        dialog.dismiss();
        account = LocationProvider.getAccountByName(activity.context, ((String)this.nameSpinner.getSelectedItem()));
        if(account == null) {
            account = ((String)this.nameSpinner.getSelectedItem());
        }

        // The second spinner's selection is passed where other callers pass a date or "none".
        activity.saveCurrentEntry(account, ((String)this.valueSpinner.getSelectedItem()));
        activity.initEntryOverlays();
    }
}
