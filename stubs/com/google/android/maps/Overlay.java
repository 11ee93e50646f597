// Stand-in for the Google Maps add-on's Overlay: something drawn over a MapView that can
// react to taps and touches. The defaults draw nothing and consume nothing.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
    /**
     * Called twice per frame by the MapView: first on every overlay with shadow true, then on
     * every overlay with shadow false.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A single tap at the point; return true to stop the overlays below from seeing it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    /** Every touch event, top overlay first; return true to consume it (the map won't pan). */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
