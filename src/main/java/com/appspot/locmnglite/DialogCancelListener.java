/*
 * When the dialog is cancelled, removes the activity's managed dialog with id 1 so the next
 * request rebuilds it.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class DialogCancelListener
	implements DialogInterface.OnCancelListener {
	final PrefListActivity activity;

	DialogCancelListener(PrefListActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		this.activity.removeDialog(1);
	}
}
