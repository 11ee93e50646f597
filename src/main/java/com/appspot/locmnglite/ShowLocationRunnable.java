package com.appspot.locmnglite;

import com.google.android.maps.GeoPoint;

/**
 * Runs three activity steps in fixed order, passing all found points and the current extPanelOpen
 * value.
 */
final class ShowLocationRunnable implements Runnable {
    final AddressLookupTask task;

    private final GeoPoint[] geo;

    ShowLocationRunnable(AddressLookupTask task, GeoPoint[] geo) {
        this.task = task;
        this.geo = geo;
    }

    @Override
    public void run() {
        LocMngActivity.access$2800(task.activity, geo);
        LocMngActivity.access$5800(task.activity);
        LocMngActivity.access$3800(task.activity, task.activity.extPanelOpen);
    }
}
