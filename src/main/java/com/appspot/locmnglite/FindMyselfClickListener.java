/*
 * Click handler that asks the InitialActivity it was built with to show the find_myself layout
 * through showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class FindMyselfClickListener implements View.OnClickListener {
	
	final InitialActivity activity;

	FindMyselfClickListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.showLayout(R.layout.find_myself);
	}

}
