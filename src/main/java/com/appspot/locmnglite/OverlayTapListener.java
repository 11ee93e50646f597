package com.appspot.locmnglite;

import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

/**
 * Callbacks a marker overlay sends for taps, touches, long presses at a map point, and item
 * selection.
 */
interface OverlayTapListener {
	public void onTap(MarkerOverlay marker);
	public void onTouchEvent(MarkerOverlay marker,
			MotionEvent ev, int index);
	public void onLongPress(MarkerOverlay marker, GeoPoint pt);
	public void onSelect(MarkerOverlay marker,
			Boolean isDialog, int index,
			String entry, String date);
}
