/*
 * Confirm handler for the notification-mode dialog. It maps the spinner's localized label to
 * 'once' or 'repeat' and stores it as notification_mode; for repeat it also stores the parsed
 * interval. It then rebuilds the summary text and writes it into the preferences row titled with
 * the notification-mode string. Finally it refreshes the list and dismisses the dialog.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

final class NotificationModeListener
	implements DialogInterface.OnClickListener {

	final PrefListActivity activity;
	private final Spinner          modeSpinner;
	private final EditText         intervalInput;
	private final TextView         intervalLabel;

	NotificationModeListener(PrefListActivity activity,
			Spinner modeSpinner, EditText intervalInput,
			TextView intervalLabel) {
		this.activity = activity;
		this.modeSpinner = modeSpinner;
		this.intervalInput = intervalInput;
		this.intervalLabel = intervalLabel;
	}

	public final void onClick(DialogInterface dialog, int buttonId) {
		String modeValue = (String) this.modeSpinner.getSelectedItem();
		int intervalValue;
		// Labels are compared against resource strings, so the stored value does not depend on the
		// display language.
		if (modeValue.equals(
					this.activity.getResources()
					.getString(R.string.txt_once))) {
			modeValue = "once";
			this.intervalInput.setVisibility(View.GONE);
			this.intervalLabel.setVisibility(View.GONE);
		} else if (modeValue.equals(
					this.activity.getResources()
					.getString(R.string.txt_repeat))) {
			modeValue = "repeat";
			this.intervalInput.setVisibility(View.VISIBLE);
			this.intervalLabel.setVisibility(View.VISIBLE);
			// Non-numeric or empty input leaves the previously saved interval as it was, and the
			// mode is still saved below.
			try {
				intervalValue = Integer.parseInt(
						this.intervalInput.getText().toString());
				LocationProvider.putSetting(this.activity.context,
						"notification_interval",
						String.valueOf(intervalValue));
			} catch (NumberFormatException e) {
				// do nothing
			}
		}
		// If the label matches neither string, the label text itself is saved as the mode.
		LocationProvider.putSetting(this.activity.context,
				"notification_mode", modeValue);

		String summary = AppUtil.getNotificationModeText(
				activity.context);
		PrefListAdapter adapter 
			= (PrefListAdapter) this.activity.getListAdapter();
		// updateSummary matches rows by title, so this title must equal the one used when the row
		// was added.
		adapter.updateSummary(
				this.activity.getResources().getString(
					R.string.txt_notification_mode),
				this.activity.getResources().getString(
					R.string.txt_current_setting)
				+ " " + summary
				);
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
}
