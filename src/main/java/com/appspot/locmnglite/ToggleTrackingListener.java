/*
 * Starts or stops the location service on click and records the state in activity.trackingActive.
 * When LocMngFlags.useNetwork is set, every click starts the service; otherwise clicks alternate
 * between starting and stopping it.
 */
package com.appspot.locmnglite;

import android.view.View;

final class ToggleTrackingListener
  implements android.view.View.OnClickListener
{
	final LocMngActivity activity;

	ToggleTrackingListener(LocMngActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public final void onClick(View view) {
        // In network mode UpdateUiReceiver stops the service after each location result, so each
        // click acts as a one-shot request.
        if(LocMngFlags.useNetwork) {
            activity.startLocationService();
            activity.trackingActive = true;
        } else if(!activity.trackingActive) {
            activity.startLocationService();
            activity.trackingActive = true;
        } else {
            activity.stopLocationService();
            activity.trackingActive = false;
        }
    }
}
