package com.appspot.locmnglite;

import android.app.NotificationManager;
import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog with dismiss() and removes the notification with
 * the stored ID.
 */
final class DismissNotificationListener implements
android.content.DialogInterface.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;
	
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
	 * @param activity instance of LocMngActivity
	 * @param notManager instance of NotificationManager
	 * @param notificationId ID of Notification
	 */
	DismissNotificationListener(final LocMngActivity activity,
			final NotificationManager notManager, final int notificationId) {
        this.activity = activity;
        this.notificationManager = notManager;
        this.notificationId = notificationId;
    }
	
	/**
	 * button dialog listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		// dismiss() does not fire the dialog's cancel listener, unlike CancelNotificationListener.
		dialog.dismiss();
		// The notification is cleared on any button, since which is never read.
		notificationManager.cancel(notificationId);
	}

}
