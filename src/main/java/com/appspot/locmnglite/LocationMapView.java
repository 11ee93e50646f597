/*
 * Map view that draws a small blue X over its centre and, when a TextView has been supplied,
 * writes the centre's latitude, longitude and zoom into it on each redraw. Touch handling only
 * takes focus on press and leaves panning and zooming to MapView.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.appspot.logging.Logger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A view containing a cross-hair overlay.
 */
class LocationMapView extends MapView {
	private TextView coordinateView = null;
	/**
	 * Half sizes in pixels, so the X fills a 10 by 10 box centred on the view.
	 */
	private static int crossHalfWidth = 5;
	private static int crossHalfHeight = 5;
	private static final Boolean DEBUG = false;

	public LocationMapView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	final GeoPoint getCenterPoint() {
		return getMapCenter();
	}

	final void setCoordinateView(TextView coordinateView) {
		this.coordinateView = coordinateView;
	}

	/**
	 * Draw the cross-hair over the map.
	 */
	@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);

			// The view centre in pixels is the same point as getMapCenter, so the X marks the
			// coordinates written below.
			float crossX = getWidth() / 2f;
			float crossY = getHeight() / 2f;

			Paint crossPaint = new Paint();
			crossPaint.setColor(Color.BLUE);
			crossPaint.setAntiAlias(true);
			crossPaint.setStrokeWidth(4);

			// Two diagonals through the centre: top-left to bottom-right, then top-right to
			// bottom-left.
			canvas.drawLine(crossX - crossHalfWidth, crossY - crossHalfHeight,
					crossX + crossHalfWidth, crossY + crossHalfHeight,
					crossPaint);
			canvas.drawLine(crossX + crossHalfWidth, crossY - crossHalfHeight,
					crossX - crossHalfWidth, crossY + crossHalfHeight,
					crossPaint);

			if (coordinateView != null) {
				GeoPoint center = getMapCenter();
				// E6 values are millionths of a degree, so dividing by 1e6 gives degrees; a
				// latitudeE6 of 35681234 prints as 35.681234, and zoom 5 prints as "05".
				coordinateView.setText(String.format("[%2.6f, %2.6f, %02d]",
							center.getLatitudeE6() / 1e6,
							center.getLongitudeE6() / 1e6, getZoomLevel()));
			}
		}

	@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (DEBUG) {
				StringBuilder buf = new StringBuilder();
				buf.append(": onTouchEvent: ");
				buf.append(ev.getAction()).append("x: ").append(ev.getX());
				buf.append("y: ").append(ev.getY());
				Logger.logError("LocationMapView", buf.toString());
			}
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Focus is taken on press so the map gets key input after being touched; returning
				// super's result keeps normal panning.
				requestFocus();
			}
			return super.onTouchEvent(ev);
		}
}
