/*
 * Click handler that passes the intro layout to its InitialActivity's showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class OpenIntroListener implements View.OnClickListener {
	final InitialActivity activity;
	
	OpenIntroListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.showLayout(R.layout.intro);
	}
}
