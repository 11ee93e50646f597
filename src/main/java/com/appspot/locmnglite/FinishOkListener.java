/*
 * Click handler that sets RESULT_OK and then finishes the activity, so the result reaches whatever
 * started it.
 */
package com.appspot.locmnglite;

import android.app.Activity;
import android.view.View;

final class FinishOkListener implements View.OnClickListener {
	final InitialActivity activity;
	
	FinishOkListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
