/*
 * Saves the chosen zoom value as zoom_level and invalidates the list so its rows redraw.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class ZoomLevelListener implements DialogInterface.OnClickListener {
	final PrefListActivity activity;
	private final String[]         zoomValues;

	ZoomLevelListener(PrefListActivity activity, String[] zoomValues) {
		this.activity = activity;
		this.zoomValues = zoomValues;
	}

	/**
	 * whichButton is used as an index into zoomValues, so it must be a list position, not a
	 * negative button constant.
	 */
	public final void onClick(DialogInterface dialog, int whichButton) {
		LocationProvider.putSetting(this.activity.context,
				"zoom_level", zoomValues[whichButton]);
		this.activity.getListView().invalidateViews();
	}
}
