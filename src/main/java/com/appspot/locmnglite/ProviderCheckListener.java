package com.appspot.locmnglite;

import android.view.View;

/**
 * Button handler that chooses the next dialog by whether this device is registered.
 */
final class ProviderCheckListener implements
		android.view.View.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 */
	ProviderCheckListener(final LocMngActivity act) {
        this.activity = act;
    }
		
	/**
	 * show a dialog depending on whether the device is registered
	 * @param v clicked view
	 */
	@Override
	public final void onClick(final View v) {
		// Registered devices get dialog 27; unregistered ones get dialog 34.
		if (AppUtil.isDeviceRegistered(activity.context)) {
			activity.showDialog(LocMngActivity.DIALOG_REQUEST);
	    } else {
	    	activity.showDialog(LocMngActivity.DIALOG_NEED_LOGIN);
	    }
	}
}
