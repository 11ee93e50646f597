/*
 * Drives the distance-measuring marker overlay. A tap toggles an edit mode and swaps every
 * marker's drawable. Touches move the touched item or measure from the current item. Long presses
 * add points or measure, and dialog selections broadcast a command to the activity. The overlay's
 * consumeTouch (edit mode) and moveEnabled (move mode) flags are the state all four handlers read.
 * Each item's heading field is used to hold distance values.
 */
package com.appspot.locmnglite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.appspot.logging.Logger;
import com.google.android.maps.GeoPoint;

final class MapOverlayListener implements OverlayTapListener {

    final LocMngActivity activity;

    MapOverlayListener(final LocMngActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onTap(MarkerOverlay markerOverlay) {
		Drawable drawable;
		LocMngActivity.vibrateTimes(activity, 1);
		// Every tap ends move mode before toggling edit mode.
		markerOverlay.setMoveEnabled(false);
		// Leaving edit mode restores drawable 1 and refreshes the activity's distance; entering it
		// switches to drawable 2.
		if (markerOverlay.isConsumeTouch()) {
			markerOverlay.setConsumeTouch(false);
			drawable = AppUtil.getMarkerDrawable(activity.context, 1);
			activity.updateDistance();
		} else {
			markerOverlay.setConsumeTouch(true);
			drawable = AppUtil.getMarkerDrawable(activity.context, 2);
		}
		// All items receive the same drawable object, so every marker changes its look at once.
		for (int i = 0; i < markerOverlay.size(); i++) {
			final BaseOverlayItem markerOverlayItem = markerOverlay.getOverlayItem(i);
			markerOverlayItem.setMarker(drawable);
		}
		activity.mapView.invalidate();
	}

	@Override
	public final void onTouchEvent(MarkerOverlay markerOverlay, MotionEvent event, int index) {
		// Touches are ignored unless edit mode is on.
		if (markerOverlay.isConsumeTouch()) {
			// The event's screen pixels are converted to a map GeoPoint through the map view's
			// current projection.
			final GeoPoint point = activity.mapView.getProjection()
                    .fromPixels((int) event.getX(), (int) event.getY());
			if (index >= 0) {
				// The point is shifted by (0, -50) with shiftPoint before it replaces item index.
				// The heading is saved before updatePointAt and written back after it.
				final GeoPoint up_point = LocMngActivity.shiftPoint(activity, point, 0, -50);
				final float heading = markerOverlay.getOverlayItem(index).getHeading();
				markerOverlay.updatePointAt(index, up_point);
				markerOverlay.setSelectIndex(index);
				markerOverlay.getOverlayItem(index).setHeading(heading);
				// In move mode the saved heading is displayed as the distance; otherwise the
				// activity recomputes it.
				if (markerOverlay.isMoveEnabled()) {
					LocMngActivity.displayDistance(activity, heading);
				} else {
					activity.updateDistance();
				}
			} else {
				// With no item under the finger, move mode measures from the current item to the
				// touch point and stores the result in that item's heading.
				if (markerOverlay.isMoveEnabled()) {
					final BaseOverlayItem current_item = markerOverlay.getItem(markerOverlay.getCurrentIndex());
					final GeoPoint p1 = current_item.getPoint();
					final float distance = LocMngActivity.getDistance(p1, point);
					current_item.setHeading(distance);
					LocMngActivity.displayDistance(activity, distance);
				}
			}
		}
	}

	@Override
	public final void onLongPress(MarkerOverlay markerOverlay, GeoPoint point) {
		if (LocMngActivity.debugEnabled) {
			Logger.logError("LocMngActivity", "onTapListener onTapped: lat: " + (point.getLatitudeE6() / 1E6) + " lng:"
                    + (point.getLongitudeE6() / 1E6));
		}
		// Outside edit mode, a long press adds a distance point at the pressed location.
		if (!markerOverlay.isConsumeTouch()) {
			LocMngActivity.addDistancePoint(activity, point);
		} else if (markerOverlay.isMoveEnabled()) {
			final BaseOverlayItem current_item = markerOverlay.getItem(markerOverlay.getCurrentIndex());
			final GeoPoint p1 = current_item.getPoint();
			float[] results = new float[3];
			Location.distanceBetween((double) p1.getLatitudeE6() / 1E6, (double) p1.getLongitudeE6() / 1E6,
                    (double) point.getLatitudeE6() / 1E6, (double) point.getLongitudeE6() / 1E6, results);
			if (results[0] <= current_item.getHeading()) {
				current_item.setHeading(results[0]);
			}
			// The getDistance value from the current item to the press point is the one finally
			// kept in its heading and displayed.
			final float distance = LocMngActivity.getDistance(p1, point);
			current_item.setHeading(distance);
			LocMngActivity.displayDistance(activity, distance);
		}
		// The map is redrawn on every long press, even when neither branch ran.
		activity.mapView.invalidate();
	}

	@Override
	public final void onSelect(MarkerOverlay markerOverlay, Boolean isDialog, int index, String entry, String date) {
		if (LocMngActivity.debugEnabled) {
			Logger.logError("LocMngActivity", "onItemTapped index: " + index + " long_click: " + isDialog + " entry: " + entry
                    + " date: " + date);
		}
		// A negative index means no item was hit, so the call is ignored entirely, including the
		// redraw.
		if (index >= 0) {
			if (isDialog == true) {
				LocMngActivity.vibrateTimes(activity, 2);
				// A dialog selection in edit mode sends CMD_DIALOG_DISTANCE_MARKER with
				// extendOverlayKey as "plane" and the index as a string, e.g. index 3 becomes "3".
				if (markerOverlay.isConsumeTouch()) {
					final Intent intent = new Intent("com.appspot.locmnglite.UPDATE_UI");
					intent.putExtra("CMD", "CMD_DIALOG_DISTANCE_MARKER");
					intent.putExtra("plane", activity.extendOverlayKey);
					intent.putExtra("index", String.valueOf(index));
					activity.context.sendBroadcast(intent);
				}
			} else {
				// A plain selection makes the item current; in edit mode it also becomes the
				// selected index and ends move mode.
				markerOverlay.setCurrent(index);
				if (markerOverlay.isConsumeTouch()) {
					markerOverlay.setSelectIndex(index);
					if (markerOverlay.isMoveEnabled()) {
						markerOverlay.setMoveEnabled(false);
					}
				}
			}
			activity.mapView.invalidate();
		}
	}
}
