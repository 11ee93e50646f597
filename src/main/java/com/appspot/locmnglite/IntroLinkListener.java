/*
 * Click handler that passes the intro layout to its InitialActivity's showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class IntroLinkListener implements View.OnClickListener {
	final InitialActivity activity;
	
	IntroLinkListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.showLayout(R.layout.intro);
	}
}
