// Stand-in for the Google Maps add-on's ItemizedOverlay: an overlay of OverlayItems, each
// drawn as a marker at its point, that reports taps on a marker through onTap(int).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    /** Extra room around a marker that still counts as a hit, in dp, for a fingertip. */
    private static final float TOUCH_SLOP_DP = 10f;

    private final Drawable defaultMarker;
    private final ArrayList<Item> items = new ArrayList<Item>();

    /** The marker for items without their own; its bounds must already be set. */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the drawable's bounds so it is centred on the item's point, and returns it. */
    protected static Drawable boundCenter(Drawable d) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items afresh: createItem(i) for i in 0..size()-1. Call it after every change. */
    protected final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
    }

    /** An item as read by the last populate(). */
    public final Item getItem(int position) {
        return items.get(position);
    }

    /** The stand-in keeps no item focus, so this does nothing. */
    protected void setLastFocusedIndex(int i) {
    }

    /**
     * Index of the item drawn in the given place; items are drawn for drawingOrder 0 up, so
     * the last one drawn is on top and is the first one hit by a tap. Default: index order.
     */
    protected int getIndexToDraw(int drawingOrder) {
        return drawingOrder;
    }

    /** Called when the item's marker is tapped; return true if the tap was handled. */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        int slop = Math.round(TOUCH_SLOP_DP * mapView.getResources().getDisplayMetrics().density);
        Point at = new Point();
        Rect hit = new Rect();
        for (int order = items.size() - 1; order >= 0; order--) {
            int index = getIndexToDraw(order);
            Drawable marker = markerAt(index);
            if (marker == null) {
                continue;
            }
            projection.toPixels(items.get(index).getPoint(), at);
            hit.set(marker.getBounds());
            hit.offset(at.x, at.y);
            hit.inset(-slop, -slop);
            if (hit.contains(tap.x, tap.y)) {
                return onTap(index);
            }
        }
        return false;
    }

    /** Draws each item's marker at its point. No marker shadows are drawn. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Projection projection = mapView.getProjection();
        Point at = new Point();
        for (int order = 0; order < items.size(); order++) {
            int index = getIndexToDraw(order);
            Drawable marker = markerAt(index);
            if (marker == null) {
                continue;
            }
            projection.toPixels(items.get(index).getPoint(), at);
            canvas.save();
            canvas.translate(at.x, at.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    private Drawable markerAt(int index) {
        if (index < 0 || index >= items.size() || items.get(index) == null) {
            return null;
        }
        Drawable marker = items.get(index).getMarker(0);
        return marker != null ? marker : defaultMarker;
    }
}
