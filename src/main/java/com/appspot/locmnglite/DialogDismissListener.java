/*
 * When the dialog is dismissed, removes the activity's managed dialog with id 1 so a later show
 * recreates it from scratch.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class DialogDismissListener
	implements DialogInterface.OnDismissListener {
	final PrefListActivity activity;

	DialogDismissListener(PrefListActivity activity) {
		this.activity = activity;
	}

	public final void onDismiss(DialogInterface dialog) {
		this.activity.removeDialog(1);
	}
}
