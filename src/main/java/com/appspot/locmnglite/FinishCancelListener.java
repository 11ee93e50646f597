/*
 * Click handler that reports RESULT_CANCELED and closes the activity; the result is set before
 * finish so the caller receives it.
 */
package com.appspot.locmnglite;

import android.app.Activity;
import android.view.View;

final class FinishCancelListener implements View.OnClickListener {
	final InitialActivity activity;
	
	FinishCancelListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
