/*
 * Overlay listener that ignores taps, touches and long presses and reacts only when an item is
 * selected from a dialog.
 */
package com.appspot.locmnglite;

import android.content.Intent;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

final class MapItemTapListener implements OverlayTapListener {
    final LocMngActivity activity;

    MapItemTapListener(final LocMngActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onTap(MarkerOverlay markerOverlay) {
	}

	@Override
	public final void onTouchEvent(MarkerOverlay markerOverlay, MotionEvent event, int index) {
	}

	@Override
	public final void onLongPress(MarkerOverlay markerOverlay, GeoPoint p) {
	}

	@Override
	public final void onSelect(MarkerOverlay markerOverlay, Boolean isDialog, int index, String entry, String date) {
		if (isDialog == true) {
			// markerDialogShown acts as a one-shot skip: when it is set, this dialog selection
			// only clears it; otherwise the device vibrates twice.
			if (activity.markerDialogShown == true) {
				activity.markerDialogShown = false;
			} else {
				final Intent intent = new Intent("com.appspot.locmnglite.UPDATE_UI");
				LocMngActivity.vibrateTimes(activity, 2);
				// Only a negative index sends the UPDATE_UI broadcast with the CMD_DIALOG_EXT_MODE
				// command; a non-negative index vibrates and does nothing else.
				if (index < 0) {
					intent.putExtra("CMD", "CMD_DIALOG_EXT_MODE");
					activity.context.sendBroadcast(intent);
				}
			}
		}
	}
}
