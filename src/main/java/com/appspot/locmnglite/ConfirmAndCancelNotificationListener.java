package com.appspot.locmnglite;

import android.app.NotificationManager;
import android.content.DialogInterface;

/**
 * Dialog button handler that sends the stored entry and date through LocMngActivity.sendEntry,
 * then removes the notification.
 */
final class ConfirmAndCancelNotificationListener implements
android.content.DialogInterface.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;

	/**
	 * string of entry
	 */
	private final String entry;
	
	/**
	 * string of date
	 */
	private final String date;

	/**
	 * instance of NotificationManager
	 */
	private final NotificationManager notificationManager;

	/**
	 * ID of Notification
	 */
	private final int notificationId;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param entryStr entry String
	 * @param dateStr date String
	 * @param notManager instance of NotificationManager
	 * @param id ID of Notification
	 */
	ConfirmAndCancelNotificationListener(final LocMngActivity act,
			final String entryStr, final String dateStr,
			final NotificationManager notManager, final int id) {
        this.activity = act;
        this.entry = entryStr;
        this.date = dateStr;
        this.notificationManager = notManager;
        this.notificationId = id;
    }
	
	/**
	 * button dialog listener
	 * @param dialog dialog
	 * @param which which
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		// The last argument is the inverse of LocMngFlags.forceSendTo, which is false, so true is
		// passed. This handler does not dismiss the dialog itself.
		LocMngActivity.showAddDialog(activity, entry, date, false, !LocMngFlags.forceSendTo);
		notificationManager.cancel(notificationId);
	}

}
