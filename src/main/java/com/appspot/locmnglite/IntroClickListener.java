/*
 * Click handler that asks the InitialActivity it was built with to show the intro layout through
 * showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class IntroClickListener implements View.OnClickListener {
	
	final InitialActivity activity;

	IntroClickListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.showLayout(R.layout.intro);
	}

}
