/*
 * Click handler that opens the system screen for adding an account and then finishes its
 * InitialActivity, so it is not left beneath that screen.
 */
package com.appspot.locmnglite;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class OpenAddAccountSettingsListener implements View.OnClickListener {
	final InitialActivity activity;
	
	OpenAddAccountSettingsListener(final InitialActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
		activity.startActivity(intent);
		activity.finish();
	}
}
