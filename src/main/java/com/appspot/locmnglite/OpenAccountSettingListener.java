/*
 * Click handler that passes the account_setting layout to its InitialActivity's showLayout.
 */
package com.appspot.locmnglite;

import android.view.View;

final class OpenAccountSettingListener implements View.OnClickListener {
	final InitialActivity activity;
	
	OpenAccountSettingListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		activity.showLayout(R.layout.account_setting);
	}
}
