/*
 * Keeps an ordered list of map markers on a Google Maps view, tracking one current item and one
 * touched item. Every change to the list goes through refresh(), which clears the focus and
 * repopulates, so the base overlay reads items back through size() and createItem(). Drawing adds
 * an accuracy circle around the current item and an optional red line joining consecutive items.
 * Touch events go to a GestureDetector. Its callbacks use the selectIndex found by the hit test in
 * onDown to report selections, taps on empty map and scrolls to the OverlayTapListener.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.appspot.logging.Logger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public final class MarkerOverlay extends ItemizedOverlay<BaseOverlayItem> implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {
	private static final Boolean DEBUG_ITEMS = false;
	private static final Boolean DEBUG_EVENTS = false;
	/**
	 * List of BaseOverlayItem objects; its positions are the array indexes every method takes, and
	 * populate() reads them through createItem.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Index of the current item; insertItem and removeItem shift it so it keeps pointing at the
	 * same item where they can, and getIndexToDraw gives it the last drawing position.
	 */
	private int currentIndex = 0;
	protected GestureDetector gestureDetector = null;
	private String title = null;
	private String snippet = null;
	private boolean selectionEnabled = false;
	private boolean moveEnabled = false;
	private boolean routeVisible = false;
	private boolean consumeTouch = false;
	private boolean bearingEnabled = false;
	private Context context;
	protected MapView mapView;
	/**
	 * Item index found by the last onDown hit test, or -1 when no item was near the touch; read by
	 * the single tap, long press and scroll callbacks.
	 */
	private int selectIndex = -1;
	private OverlayTapListener listener = null;

	MarkerOverlay(final Context context, final MapView mapView, final String title, final String snippet,
			final Drawable defaultMarker, final OverlayTapListener listener) {
		super(boundCenter(defaultMarker));
		this.context = context;
		this.mapView = mapView;
    	this.title = title;
    	this.snippet = snippet;
		this.listener = listener;
		// Because this object also implements OnDoubleTapListener, the detector registers it for
		// double taps as well.
		this.gestureDetector = new GestureDetector(this);
		// Populating once here, even with an empty list, lets the base overlay draw and handle
		// touches before any item is added.
		refresh();
	}

	/**
	 * The status value goes to AppUtil.getDirectionDrawable unchanged: 1 is used for added items,
	 * 0 for the new current item and 2 for the old current item when touches are consumed. The
	 * item's bearing property affects the icon only when bearing is enabled.
	 */
	private void updateMarkerIcon(final BaseOverlayItem item, final int status) {
		final String bearing = bearingEnabled ? item.getProperty("bearing") : null;
		item.setMarker(AppUtil.getDirectionDrawable(context, bearing, status));					
	}

	/**
	 * Clearing the last focused index before populate() keeps the base overlay from holding a
	 * focus index that may no longer fit the changed list.
	 */
	private void refresh() {
		setLastFocusedIndex(-1);
		populate();
	}

	final int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Returns null for an index outside 0..size()-1 instead of throwing.
	 */
	protected final BaseOverlayItem getOverlayItem(final int arrayIndex) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "get_item: " + arrayIndex);
		}
		if (0 <= arrayIndex && arrayIndex < size()) {
			return (BaseOverlayItem) items.get(arrayIndex);
		}
		return null;
	}

	final void insertItem(final int arrayIndex, final BaseOverlayItem item) {
		updateMarkerIcon(item, 1);
		this.items.add(arrayIndex, item);
		// Inserting at or before the current item moves that item one place right, so the index is
		// bumped to follow it; for example current 2 and insert at 1 gives current 3.
		if (arrayIndex <= currentIndex) {
			currentIndex++;
		}
		refresh();
	}

	final void updatePointAt(final int arrayIndex, final GeoPoint geoPoint) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "updatePoint: " + arrayIndex);
		}
		// The index must be in range, since getOverlayItem returns null otherwise; the item is
		// replaced by a copy at the new point, not changed in place.
		final BaseOverlayItem item = getOverlayItem(arrayIndex).copyAt(geoPoint);
		this.items.set(arrayIndex, item);
		refresh();
	}

	final void addItem(final BaseOverlayItem item) {
		updateMarkerIcon(item, 1);
		this.items.add(item);
		refresh();
	}

	final void setRouteVisible(Boolean visible) {
		this.routeVisible = visible;
	}

	final void removeItem(final int arrayIndex) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "rmPoint_index: " + arrayIndex);
		}
		if (0 <= arrayIndex && arrayIndex < size()) {
			// The current index moves left when the removed item lies before it or when it points
			// at the last slot, which shrinks, and it never goes below 0. For example with 3 items
			// and current 2, removing index 0 or 2 leaves current 1.
			if (currentIndex == (size() - 1) || arrayIndex < currentIndex) {
				if (currentIndex > 0) {
					currentIndex--;
				}
			}
			this.items.remove(arrayIndex);
			refresh();
			if (DEBUG_ITEMS) {
				Logger.logError("ItemizedOverlayBase", "mCurrentIndex: " + currentIndex);
			}
		}
	}

	/**
	 * Needs a non-empty list, as ArrayList.set(0, ...) throws on an empty one.
	 */
	final void replaceFirstItem(final BaseOverlayItem item) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "updatePoint: " + 0);
		}
		this.items.set(0, item);
		refresh();
	}

	final void setMoveEnabled(final Boolean enabled) {
		this.moveEnabled = enabled;
	}

	final boolean isMoveEnabled() {
		return moveEnabled;
	}

	final void setSelectionEnabled(Boolean enabled) {
		this.selectionEnabled = enabled;
	}

	final void setSelectIndex(int arrayIndex) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "--->setSelectIndex: " + arrayIndex);
		}
		selectIndex = arrayIndex;
	}

	final void setConsumeTouch(final Boolean enabled) {
		consumeTouch = enabled;
	}

	final boolean isConsumeTouch() {
		return consumeTouch;
	}

	protected final BaseOverlayItem createItem(final int arrayIndex) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "createItem: " + arrayIndex);
		}
		return getOverlayItem(arrayIndex);
	}

	/**
	 * Out-of-range indexes are ignored. Without selection the index is only stored. With selection
	 * the old and new current markers are restyled, the map pans to the new item, and the overlay
	 * is repopulated so the new icons take effect.
	 */
	final void setCurrent(final int arrayIndex) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "setCurrent: index: " + arrayIndex);
		}
		if (0 <= arrayIndex && arrayIndex < size()) {
			if (!selectionEnabled) {
				currentIndex = arrayIndex;
			} else {
				if (currentIndex >= 0 && currentIndex < size()) {
					if (DEBUG_ITEMS) {
						Logger.logError("ItemizedOverlayBase", "setCurrent " + currentIndex + " to old");
					}
					if (consumeTouch) {
						updateMarkerIcon((BaseOverlayItem) items.get(currentIndex), 2);
					} else {
						updateMarkerIcon((BaseOverlayItem) items.get(currentIndex), 1);
					}
				}
				currentIndex = arrayIndex;
				updateMarkerIcon((BaseOverlayItem) items.get(currentIndex), 0);

				final GeoPoint point = ((BaseOverlayItem) items.get(currentIndex)).getPoint();
				mapView.getController().animateTo(point);
				refresh();
			}
		}
	}

	@Override
	public final void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
		if (DEBUG_ITEMS) {
			Logger.logError("ItemizedOverlayBase", "draw shadow: " + shadow);
		}

		// no shadow is drawn
		if (shadow) {
			return;
		}
		if (size() <= 0) {
			if (DEBUG_ITEMS) {
				Logger.logError("ItemizedOverlayBase", "------------> size() <= 0");
			}
			return;
		}
		if (canvas == null) {
			if (DEBUG_ITEMS) {
				Logger.logError("ItemizedOverlayBase", "------------> canvas null");
			}
			return;
		}
		if (mapView == null) {
			if (DEBUG_ITEMS) {
				Logger.logError("ItemizedOverlayBase", "------------> mapView null");
			}
			return;
		}
		// The base overlay draws the markers first, so the circle and route below are painted over
		// them.
		super.draw(canvas, mapView, shadow);
		if (!shadow) {
			int arrayIndex;

			// The circle is drawn only when both selection and move are enabled, and only around
			// the current item. Each check below leaves the labelled block and skips only the
			// circle, so the route can still be drawn.
			accuracyCircle: if (selectionEnabled && moveEnabled) {
				if ((currentIndex < 0) || (currentIndex >= size())) {
					break accuracyCircle;
				}
				Point screenCoords = new Point();
				if (getOverlayItem(currentIndex) == null) {
					if (DEBUG_ITEMS) {
						Logger.logError("ItemizedOverlayBase", "-----> get(mCurrentIndex) " + currentIndex + " null");
					}
					break accuracyCircle;
				}
				final GeoPoint geoPoint = getOverlayItem(currentIndex).getPoint();
				if (geoPoint == null) {
					if (DEBUG_ITEMS) {
						Logger.logError("ItemizedOverlayBase", "-----> geoPoint null");
					}
					break accuracyCircle;
				}
				// The item's heading is used here as the accuracy radius in metres; zero means no
				// circle.
				final float accuracyRadius = getOverlayItem(currentIndex).getHeading();
				if (accuracyRadius == 0) {
					if (DEBUG_ITEMS) {
						Logger.logError("ItemizedOverlayBase", "draw() accuracyRadius == 0 exit");
					}
					break accuracyCircle;
				}
				Paint fillPaint = new Paint();
				Paint strokePaint = new Paint();
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setColor(Color.BLUE);
				strokePaint.setAntiAlias(true);
				strokePaint.setStrokeWidth((float) 1);

				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setARGB(0x24, 0, 0, 0xff);
				fillPaint.setAntiAlias(true);

				Projection projection = this.mapView.getProjection();
				if (projection == null) {
					if (DEBUG_ITEMS) {
						Logger.logError("ItemizedOverlayBase", "-----> projection null");
					}
					break accuracyCircle;
				}
			    // getLatitudeE6() の microdegs -> degs 変換
			    final double latitudeRadius = accuracyRadius / java.lang.Math.cos(Math.toRadians((double) geoPoint.getLatitudeE6() / 1e6));
				final long radius = Math.round(latitudeRadius);

				projection.toPixels(geoPoint, screenCoords);
				final float pixels = projection.metersToEquatorPixels(radius);
				// The oval's bounds form a square centred on the item's pixel position, so it
				// draws a circle of that pixel radius.
				final RectF oval = new RectF((float) screenCoords.x - pixels,
						(float) screenCoords.y - pixels, (float) screenCoords.x + pixels,
						(float) screenCoords.y + pixels);
				// A blue outline is drawn first, then a translucent blue fill with alpha 0x24 over
				// the same oval.
				canvas.drawOval(oval, strokePaint);
				canvas.drawOval(oval, fillPaint);
			}
			if (routeVisible) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(3);
				paint.setColor(Color.RED);
				Path path = new Path();
		
				Projection projection = mapView.getProjection();
				// Walks from the last item down to index 1, adding a segment to the previous item
				// each time. The path keeps its earlier segments, so each drawPath call paints all
				// segments added so far; with 4 items it adds 3 to 2, 2 to 1, 1 to 0.
				for (arrayIndex = size() - 1; arrayIndex > 0; arrayIndex--) {
					GeoPoint point = getOverlayItem(arrayIndex).getPoint();
					GeoPoint pointBefore = getOverlayItem(arrayIndex - 1).getPoint();
					Point one = projection.toPixels(point, null);
					Point other = projection.toPixels(pointBefore, null);
					path.moveTo(one.x, one.y);
					path.lineTo(other.x, other.y); 
					canvas.drawPath(path, paint);
				}
			}
		}
	}

	final void setBearingEnabled(final Boolean enabled) {
		bearingEnabled = enabled;
	}

	/**
	 * Maps drawing positions to item indexes in reverse list order. The final position goes to the
	 * current item, and items from the current one down each move one index lower to make room.
	 * For example with 4 items and current 2, positions 0 to 3 give 3, 1, 0, 2, so every item
	 * appears once and the current item comes last.
	 */
	protected final int getIndexToDraw(final int drawingOrder) {
		int indexToDraw = (this.size() - drawingOrder - 1);
		if (currentIndex >= 0) {
			if (indexToDraw == 0) {
				indexToDraw = currentIndex;
			} else if (indexToDraw <= currentIndex){
				if (indexToDraw <= currentIndex) {
					indexToDraw = indexToDraw - 1;
				}
			}
		}
		return indexToDraw;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent event) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onDoubleTap x:" + event.getX() + " y: " + event.getY());
		}
		// Any double tap is reported for the whole overlay, without an item index.
		listener.onTap(this);
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(final MotionEvent event) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onDoubleTapEvent");
		}
		return false;
	}

	@Override
	public final boolean onDown(final MotionEvent event) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onDown");
		}
		float x = event.getX();
		float y = event.getY();
		
		// Hit test in screen pixels: an item counts only if it lies within 20 px on each axis and
		// its summed x and y distance is no larger than the best so far, starting at 40. Ties go
		// to the later item, since only a strictly larger sum is skipped. For example an item 5 px
		// right and 10 px down scores 15 and beats one scoring 20.
		int nearestIndex = -1;
		int tapDist = 20;
		int sumDist = 40;
		for (int arrayIndex = 0; arrayIndex < size(); arrayIndex++) {
			BaseOverlayItem item = getOverlayItem(arrayIndex);
			GeoPoint point = item.getPoint();
	
			Projection projection = mapView.getProjection();
			Point itemPx = projection.toPixels(point, null);
			int diffX = (int) Math.abs(itemPx.x - x);
			if (diffX > tapDist) {
				continue;
			}
			int diffY = (int) Math.abs(itemPx.y - y);
			if (diffY > tapDist) {
				continue;
			}
			int sum = diffX + diffY;
			if (sum > sumDist) {
				continue;
			}
			nearestIndex = arrayIndex;
			sumDist = sum;
		}
	
		// Stored even when it is -1, so a touch away from every item clears the previous
		// selection.
		selectIndex = nearestIndex;
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "set mSelectIndex: " + selectIndex);
		}
		return false;
	}

	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
			final float velocityY) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onFling");
		}
		return false;
	}

	@Override
	public final void onLongPress(final MotionEvent event) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", ": onLongPress x:" + event.getX() + " y: " + event.getY());
		}
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "call onItemTapped");
		}
		// Reports a selection with the flag true and the index from the preceding onDown, which
		// may be -1.
		listener.onSelect(this, true, selectIndex, title, snippet);
	}

	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
			final float distanceY) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onScroll");
		}
		// Passes the latest move event along with the index picked at touch-down.
		listener.onTouchEvent(this, e2, selectIndex);
		return false;
	}

	@Override
	public final void onShowPress(final MotionEvent event) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onShowPress");
		}
	}

	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent event) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onSingleTapConfirmed x:" + event.getX() + " y: " + event.getY());
		}
		// A tap that hit an item is reported as a selection with the flag false. A tap on empty
		// map is converted to a geographic point and passed to the listener's onLongPress.
		if (selectIndex >= 0) {
			if (DEBUG_EVENTS) {
				Logger.logError("ItemizedOverlayBase", "call onItemTapped");
			}
			listener.onSelect(this, false, selectIndex, title, snippet);
			refresh();
		} else {
			GeoPoint point = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
			if (DEBUG_EVENTS) {
				Logger.logError("ItemizedOverlayBase", "call onTapped");
			}
			listener.onLongPress(this, point);
		}
		return false;
	}

	@Override
	public final boolean onSingleTapUp(final MotionEvent event) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onSingleTapUp x:" + event.getX() + " y: " + event.getY());
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", "onTouchEvent: " + event.getAction());
		}
		// The action name is used only in the debug log below.
		String info = "";
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			info = "ACTION_CANCEL";
			break;
		case MotionEvent.ACTION_DOWN:
			info = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_MOVE:
			info = "ACTION_MOVE";
			break;
		case MotionEvent.ACTION_UP:
			info = "ACTION_UP";
			break;
		}
		if (DEBUG_EVENTS) {
			Logger.logError("ItemizedOverlayBase", ": onTouchEvent action: " + info);
		}
		// Every event goes to the gesture detector first, so the callbacks above fire whether or
		// not the touch is then consumed.
		this.gestureDetector.onTouchEvent(event);
		// When touches are consumed, returning true keeps the base overlay from handling the
		// touch.
		if (consumeTouch) {
			return true;
		}
        return super.onTouchEvent(event, mapView);
	}

	/**
	 * The base overlay and populate() read the item count here.
	 */
	public final int size() {
		return items.size();
	}

}
