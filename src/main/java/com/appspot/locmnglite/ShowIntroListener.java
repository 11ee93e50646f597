/*
 * Click handler that passes the intro layout to its InitialActivity's showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class ShowIntroListener implements View.OnClickListener {
	final InitialActivity activity;
	
	ShowIntroListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.showLayout(R.layout.intro);
	}
}
