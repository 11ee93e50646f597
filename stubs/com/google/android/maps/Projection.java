// Stand-in for the Google Maps add-on's Projection: converts between GeoPoints and pixels of
// the MapView that handed it out.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    /** Pixel position of the point; fills and returns out, or a new Point when out is null. */
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    /** Length in pixels of the given distance on the equator at the current zoom level. */
    float metersToEquatorPixels(float meters);
}
