package com.appspot.locmnglite;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog button handler that opens dialog 30 for one named entry and removes the notification that
 * led here.
 */
final class ShowNamedDialogListener implements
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
	private  final NotificationManager notificationManager;
	
	/**
	 * ID of Notification
	 */
	private final int notificationId;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 * @param name entry name
	 * @param notManager instance of NotificationManager
	 * @param id ID of Notification
	 */
	ShowNamedDialogListener(final LocMngActivity act, final String name,
			final NotificationManager notManager, final int id) {
        this.activity = act;
        this.name = name;
        this.notificationManager = notManager;
        this.notificationId = id;
    }
	
	/**
	 * button dialog listener
	 * @param dialog clicked dialog
	 * @param which clicked button
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
    		final int which) {
	        // set dialog parameters
	        Bundle args = new Bundle();
	        // The entry name reaches dialog 30 under the "name" key of the args bundle.
	        args.putString("name", name);
	        // The next dialog is requested before this one is dismissed and the notification
	        // removed. All three steps run whichever button was pressed.
	        activity.showDialog(LocMngActivity.DIALOG_SEND_TEXT, args);
	        dialog.dismiss();
	        notificationManager.cancel(notificationId);
	}
}
