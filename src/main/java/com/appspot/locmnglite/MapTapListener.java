/*
 * Handles marker selection on the location overlay; taps, touches and long presses are ignored. A
 * dialog selection sends the marker dialog command for the entry id that getEntryId resolves. A
 * plain selection flips the overlay's move mode for the item. For a valid entry it then refreshes
 * the list panel, selects the entry's row and opens the extended panel.
 */
package com.appspot.locmnglite;

import android.content.Intent;
import android.view.MotionEvent;

import com.appspot.logging.Logger;
import com.google.android.maps.GeoPoint;

final class MapTapListener implements OverlayTapListener {
    final LocMngActivity activity;

    MapTapListener(final LocMngActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onTap(MarkerOverlay markerOverlay) {
	}

	@Override
	public final void onTouchEvent(MarkerOverlay markerOverlay, MotionEvent e, int index) {
	}

	@Override
	public final void onLongPress(MarkerOverlay markerOverlay, GeoPoint p) {
	}

	@Override
	public final void onSelect(MarkerOverlay markerOverlay, Boolean isDialog, int index, String entry, String date) {
		if (LocMngActivity.debugEnabled) {
			Logger.logError("LocMngActivity", ": onTapListener onTapped: long_click: " + isDialog + " index: " + index + " entry: " + entry + " date: "
                    + date);
		}

		// Entry ids below zero mean no matching entry, and both branches then skip their entry
		// work.
		final int entry_id = LocMngActivity.getEntryId(activity, entry, index);
		if (isDialog) {
			final Intent intent = new Intent("com.appspot.locmnglite.UPDATE_UI");
			LocMngActivity.vibrateTimes(activity, 2);
			if (entry_id >= 0) {
                // The pending POI update dialog is cancelled before the marker command is
                // broadcast. markerDialogShown is then set, so the item overlay's next dialog
                // selection only clears it.
                activity.cancelUpdateCmdPoiDialog();
				intent.putExtra("CMD", "CMD_DIALOG_MARKER");
				intent.putExtra("id", String.valueOf(entry_id));
				activity.context.sendBroadcast(intent);
				activity.markerDialogShown = true;
			}
		} else {
			if (index >= 0) {
				final BaseOverlayItem item = markerOverlay.getOverlayItem(index);
				final String accuracy = item.getProperty("accuracy");
				// An accuracy property other than "none" is parsed into the item's heading, e.g.
				// "12.5" becomes 12.5f. A non-numeric value throws NumberFormatException.
				if ((accuracy != null) && (accuracy.equals("none") == false)) {
					item.setHeading(Float.parseFloat(accuracy));
				}
				markerOverlay.setCurrent(index);
				// Each plain selection flips move mode, so selecting twice returns it to its
				// earlier state.
				if (markerOverlay.isMoveEnabled()) {
					markerOverlay.setMoveEnabled(false);
				} else {
					markerOverlay.setMoveEnabled(true);
				}
			}
			if (entry_id >= 0) {
				LocMngActivity.selectedEntryId = entry_id;
                // The list is rebuilt whenever listMode is not 1. In mode 1 it is rebuilt only
                // when the shown adapter belongs to a different entry, after that entry and date
                // are saved as current.
                boolean update = false;

                // check next entry
                if (activity.listMode != 1) {
                    // redraw list when list mode is not the date list
                    update = true;
                } else {
                    final MyListView listview = (MyListView) activity.findViewById(R.id.lst_sel);
                    final LocationListAdapter adapter = (LocationListAdapter) listview.getAdapter();
                    if (adapter != null) {
                        if (adapter.getEntry().equals(entry) == false) {
                            // draw new entry list
                            activity.saveCurrentEntry(entry, date);
                            update = true;
                        }
                    }
                }
                if (update == true) {
                    activity.showEntryList(activity.getCurEntry(), activity.getCurDate(), LocMngActivity.selectedEntryId);
                }

				// The entry's row position is found, the extended panel is opened and the map
				// resized to extPanelOpen, and then that row is selected.
				final MyListView listview = (MyListView) activity.findViewById(R.id.lst_sel);
				final LocationListAdapter adapter = (LocationListAdapter) listview.getAdapter();

                final int position = adapter.findPositionById(entry_id);
				LocMngActivity.openExtPanel(activity);
				LocMngActivity.setMapSize(activity, activity.extPanelOpen);
				listview.setSelection(position);
				listview.invalidate();
				activity.updateEntryButton();
			}
		}
	}
}
