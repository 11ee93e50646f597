package com.appspot.locmnglite;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog button handler that closes the dialog and removes the notification with the stored ID,
 * keeping the entry name it was given.
 */
final class DismissNamedNotificationListener implements
android.content.DialogInterface.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;
	
	/**
	 * entry name
	 */
	private final String name;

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
	 * @param nameStr entry name
	 * @param notManager instance of NotificationManager
	 * @param id ID of Notification
	 */
	DismissNamedNotificationListener(final LocMngActivity act,
			final String nameStr,final NotificationManager notManager,
			final int id) {
        this.activity = act;
        this.name = nameStr;
        this.notificationManager = notManager;
        this.notificationId = id;
    }
	
	/**
	 * button dialog listener
	 * @param dialog DialogInterface
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
		Bundle args = new Bundle();
		args.putString("name", name);
		// dismiss() closes the dialog without firing its cancel listener. The notification is
		// cleared whichever button was pressed.
		dialog.dismiss();
		notificationManager.cancel(notificationId);
	}

}
