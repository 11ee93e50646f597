/*
 * Click handler that passes the sharp_android layout to its InitialActivity's showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class OpenSharpAndroidListener implements View.OnClickListener {
	final InitialActivity activity;
	
	OpenSharpAndroidListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.showLayout(R.layout.sharp_android);
	}
}
