/*
 * Dialog button handler that only cancels the dialog, which also triggers any cancel listener
 * registered on it.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class DialogCancelButtonListener
	implements DialogInterface.OnClickListener {

	final PrefListActivity activity;

	DialogCancelButtonListener(PrefListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
