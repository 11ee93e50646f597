/*
 * Dialog item handler for actions on one marker of a named overlay. By item text it either removes
 * the marker or inserts a shifted copy into the extend overlay at the same position. The third
 * action measures the distance to a shifted point, stores it through setHeading and puts the
 * overlay into move mode on that marker. Unless move mode is then on, the distance is updated; the
 * map is redrawn in every case.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

/**
 * 選択された項目に対する拡張操作
 */
final class PointActionListener implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    private final String name;

    private final CharSequence[] items;

    private final int position;
    
    /**
     * コンストラクタ
     * @param activity
     * @param name
     * @param items
     * @param position
     */
    PointActionListener(final LocMngActivity activity, final String name, final CharSequence[] items, final int position) {
        this.activity = activity;
        this.name = name;
        this.items = items;
        this.position = position;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        MarkerOverlay overlay = this.activity.getOverlay(this.name);
        if (this.items[which].equals(activity.getResources().getString(R.string.txt_remove))) {
            // item 削除
            overlay.removeItem(position);
        } else if (this.items[which].equals(activity.getResources().getString(R.string.txt_split))) {
            // item 追加する
            GeoPoint point = overlay.getItem(position).getPoint();
            // The marker drawable is kept so the inserted copy looks like the original.
            Drawable d = overlay.getItem(position).getMarker(0);
            // The copy is placed at the point given by shiftPoint with offsets 10 and 0.
            GeoPoint point2 = LocMngActivity.shiftPoint(activity, point, 10, 0);
            BaseOverlayItem item = overlay.getItem(position).copyAt(point2);
            // The copy goes into the extend overlay, whichever overlay name selected, at the same
            // position index.
            activity.overlayMap.get(activity.extendOverlayKey).insertItem(position, item);
            activity.overlayMap.get(activity.extendOverlayKey).getItem(position).setMarker(d);
        } else if (this.items[which].equals(activity.getResources().getString(R.string.txt_distance_from_here))) {
            // item 移動
            BaseOverlayItem item = overlay.getItem(position);
            GeoPoint point = item.getPoint();
            GeoPoint point2 = LocMngActivity.shiftPoint(activity, point, 0, 50);
            float d = LocMngActivity.getDistance(point, point2);
            // The distance, not a compass angle, is passed to setHeading.
            item.setHeading(d);
            overlay.setCurrent(position);
            overlay.setMoveEnabled(true);
            LocMngActivity.displayDistance(activity, d);
        }
        // Checked after every branch, so move mode left on from earlier also skips the update.
        if (!overlay.isMoveEnabled()) {
            this.activity.updateDistance();
        }
        activity.mapView.invalidate();
    }
}
