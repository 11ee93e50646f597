/*
 * Click handler that passes the find_myself layout to its InitialActivity's showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class OpenFindMyselfListener implements View.OnClickListener {
	final InitialActivity activity;
	
	OpenFindMyselfListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.showLayout(R.layout.find_myself);
	}
}
