// Stand-in for the Google Maps add-on's MapController: moves and zooms its MapView.
package com.google.android.maps;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Centres the map on the point. The stand-in does not animate: the map moves at once. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point);
    }

    /** Sets the zoom level, kept within 1..getMaxZoomLevel(), and returns the level now in use. */
    public int setZoom(int zoomLevel) {
        return mapView.zoomTo(zoomLevel);
    }
}
