/*
 * View click handler that, in mode 1 only, removes the last marker of the extend overlay, then
 * redraws the map and updates the distance.
 */
package com.appspot.locmnglite;

import android.view.View;

final class RemoveLastClickListener implements View.OnClickListener {

    final LocMngActivity activity;

    RemoveLastClickListener(final LocMngActivity activity) {
        this.activity = activity;
    }
	
	public void onClick(View v) {
		if (this.activity.currentMode == 1) {
			MarkerOverlay overlay = this.activity.overlayMap.get(this.activity.extendOverlayKey);
			// For an overlay of 4 items last is 3.
			int last = overlay.size() - 1;
			overlay.removeItem(last);
			this.activity.mapView.invalidate();
			this.activity.updateDistance();
		}
		
	}

}
