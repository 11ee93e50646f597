// Stand-in for the Google Maps add-on's MapView: a view with a Web-Mercator projection (256
// pixel tiles) centred on the map centre. There are no map tiles: it paints a plain background
// with the tile grid, then its overlays. One finger pans, a double tap zooms in, and a single
// tap goes to the overlays' onTap.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {
    private static final int TILE_SIZE = 256;
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double EQUATOR_METERS = 40075016.686;

    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private final GestureDetector gestureDetector;
    private final Paint gridPaint = new Paint();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;
    private boolean satellite;
    /** Whether the current gesture goes to the map (no overlay consumed it). */
    private boolean panning;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Long presses are left to the overlays, which see every event.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    /** The overlays, bottom first. Changes show on the next draw. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Only changes the background colour, as there are no imagery tiles. */
    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public boolean isSatellite() {
        return satellite;
    }

    /** The stand-in shows no zoom buttons; a double tap zooms in. */
    public void setBuiltInZoomControls(boolean on) {
    }

    void moveTo(GeoPoint point) {
        center = point;
        invalidate();
    }

    int zoomTo(int level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return zoomLevel;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(0x40, 0x50, 0x40) : Color.rgb(0xf2, 0xef, 0xe9));
        drawTileGrid(canvas);
        Overlay[] snapshot = overlays.toArray(new Overlay[0]);
        for (Overlay overlay : snapshot) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : snapshot) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    private void drawTileGrid(Canvas canvas) {
        gridPaint.setColor(satellite ? Color.rgb(0x60, 0x70, 0x60) : Color.rgb(0xd8, 0xd4, 0xcc));
        double world = worldSize();
        float left = (float) ((getWidth() / 2.0 - xOf(center, world)) % TILE_SIZE);
        float top = (float) ((getHeight() / 2.0 - yOf(center, world)) % TILE_SIZE);
        for (float x = left; x < getWidth(); x += TILE_SIZE) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = top; y < getHeight(); y += TILE_SIZE) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }

    /**
     * Each event goes to the overlays, top first, until one returns true. Events no overlay
     * consumed drive the map's own gestures: pan, double-tap zoom and single-tap onTap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        Overlay[] snapshot = overlays.toArray(new Overlay[0]);
        for (int i = snapshot.length - 1; i >= 0 && !consumed; i--) {
            consumed = snapshot[i].onTouchEvent(event, this);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            panning = !consumed;
        }
        if (panning && consumed) {
            // An overlay took over in mid-gesture: end the map's gesture.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(cancel);
            cancel.recycle();
            panning = false;
        } else if (panning) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private double worldSize() {
        return (double) TILE_SIZE * (1 << zoomLevel);
    }

    private static double xOf(GeoPoint p, double world) {
        return (p.getLongitudeE6() / 1e6 + 180.0) / 360.0 * world;
    }

    private static double yOf(GeoPoint p, double world) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1e6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static GeoPoint geoOf(double x, double y, double world) {
        double lon = x / world * 360.0 - 180.0;
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    /** Pixels are view coordinates; the map centre is at the middle of the view. */
    private final class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            double world = worldSize();
            double dx = xOf(in, world) - xOf(center, world);
            // Of the world's copies side by side, use the one nearest the centre.
            if (dx > world / 2) {
                dx -= world;
            } else if (dx < -world / 2) {
                dx += world;
            }
            double dy = yOf(in, world) - yOf(center, world);
            if (out == null) {
                out = new Point();
            }
            out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double world = worldSize();
            return geoOf(xOf(center, world) + x - getWidth() / 2.0,
                    yOf(center, world) + y - getHeight() / 2.0, world);
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters * worldSize() / EQUATOR_METERS);
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
            Overlay[] snapshot = overlays.toArray(new Overlay[0]);
            for (int i = snapshot.length - 1; i >= 0; i--) {
                if (snapshot[i].onTap(p, MapView.this)) {
                    break;
                }
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            zoomTo(zoomLevel + 1);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            double world = worldSize();
            moveTo(geoOf(xOf(center, world) + distanceX, yOf(center, world) + distanceY, world));
            return true;
        }
    }
}
