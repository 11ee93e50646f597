/*
 * Click handler that passes the find_friend layout to its InitialActivity's showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class OpenFindFriendListener implements View.OnClickListener {
	final InitialActivity activity;
	
	OpenFindFriendListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.showLayout(R.layout.find_friend);
	}
}
