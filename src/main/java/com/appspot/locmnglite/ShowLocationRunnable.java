/*
 * On the UI thread, lists every geocoded point, opens the extension panel, then sizes the map from
 * extPanelOpen as set after opening. Moving the map to the first point happens separately in
 * AddressLookupTask.
 */
package com.appspot.locmnglite;

import com.google.android.maps.GeoPoint;

final class ShowLocationRunnable implements Runnable {
    final AddressLookupTask task;

    private final GeoPoint[] geo;

    ShowLocationRunnable(AddressLookupTask task, GeoPoint[] geo) {
        this.task = task;
        this.geo = geo;
    }

    @Override
    public void run() {
        LocMngActivity.showPointList(task.activity, geo);
        LocMngActivity.openExtPanel(task.activity);
        LocMngActivity.setMapSize(task.activity, task.activity.extPanelOpen);
    }
}
