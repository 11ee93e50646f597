package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Item handler for a menu dialog. It picks the next dialog by the chosen label's text, not by its
 * index.
 */
final class MenuSelectionListener implements
android.content.DialogInterface.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;
	
	/**
	 * array string of menu labels
	 */
	private final CharSequence[] menuLabels;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param labels array string of menu
	 */
	MenuSelectionListener(final LocMngActivity act, CharSequence[] labels) {
        this.activity = act;
        this.menuLabels = labels;
    }
	
	/**
	 * button dialog listener
	 * @param dialog clicked dialog
	 * @param which index of the selected menu label
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
			
			// which must be a valid index into menuLabels. Labels are compared with localized
			// strings, so the array must come from the same resources. Each test stands alone.
			if (menuLabels[which].equals(activity.getResources()
					.getString(R.string.txt_find_loc))){
				activity.showDialog(LocMngActivity.DIALOG_SEND_TO);
			}
			if (menuLabels[which].equals(activity.getResources()
					.getString(R.string.txt_send_message))) {
				activity.showDialog(LocMngActivity.DIALOG_SEND_MSG);
			}
			if (menuLabels[which].equals(activity.getResources()
					.getString(R.string.txt_invitation))) {
				activity.showDialog(LocMngActivity.DIALOG_SEND_INVITATION);
			}
			if (menuLabels[which].equals(activity.getResources()
					.getString(R.string.txt_ping))) {
				activity.showDialog(LocMngActivity.DIALOG_SEND_PING);
			}
			// The Information item acts only when LocMngFlags.showInformation is true, and its
			// label is a fixed English string.
			if (LocMngFlags.showInformation) {
				if (menuLabels[which].equals("Information")) {
					activity.showDialog(LocMngActivity.DIALOG_SEND_INFO);
				}
			}
	    }

}
