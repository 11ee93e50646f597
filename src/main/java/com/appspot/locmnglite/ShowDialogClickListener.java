package com.appspot.locmnglite;

import android.view.View;

/**
 * Button handler that opens managed dialog 15 through the activity; the clicked view is not used.
 */
final class ShowDialogClickListener implements
android.view.View.OnClickListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;
	
	
	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 */
	ShowDialogClickListener(final LocMngActivity act) {
        this.activity = act;
    }
	
	/**
	 * button click listener
	 * @param v clicked view
	 */
	@Override
	public final void onClick(final View v) {
		activity.showDialog(LocMngActivity.DIALOG_MAIN_MENU);
	}

}
