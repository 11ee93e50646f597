package com.appspot.locmnglite;

import android.app.NotificationManager;
import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog and removes the notification with the stored ID.
 */
final class CancelNotificationListener implements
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
	 * @param act LocMngActivity class
	 * @param notManager instance of NotificationManager
	 * @param id ID of Notification
	 */
	CancelNotificationListener(final LocMngActivity act,
			final NotificationManager notManager, final int id) {
        this.activity = act;
        this.notificationManager = notManager;
        this.notificationId = id;
    }
	
	/**
	 * button click listener
	 * @param dialog dialog
	 * @param which which
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		// cancel() rather than dismiss(), so any cancel listener set on the dialog runs before the
		// notification goes.
		dialog.cancel();
		notificationManager.cancel(notificationId);
	}

}
