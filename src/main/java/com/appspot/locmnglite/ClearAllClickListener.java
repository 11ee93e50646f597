/*
 * View click handler that empties the overlay stored under extendOverlayKey, then redraws the map
 * and refreshes the distance.
 */
package com.appspot.locmnglite;

import android.view.View;

final class ClearAllClickListener implements View.OnClickListener {

    final LocMngActivity activity;

    ClearAllClickListener(final LocMngActivity activity) {
        this.activity = activity;
    }
	
	public void onClick(View v) {
		// Outside mode 1 the click does nothing.
		if (this.activity.currentMode == 1) {
			MarkerOverlay overlay = this.activity.overlayMap.get(this.activity.extendOverlayKey);
			int cnt = overlay.size();
			cnt = cnt - 1;
			// Removing from the last index down keeps the remaining indices valid; with 3 items it
			// removes 2, then 1, then 0.
			for (int i = cnt; i >= 0; i--) {
				overlay.removeItem(i);
			}
			this.activity.mapView.invalidate();
			this.activity.updateDistance();
		}
	}


}
