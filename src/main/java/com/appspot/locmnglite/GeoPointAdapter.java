/*
 * Adapter listing geocoded points as latitude and longitude text in geo_row views, with one row
 * highlighted. selectItem records the chosen index, and getView tints that row and clears the
 * background on every other row, recycled ones included.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.util.List;

final class GeoPointAdapter extends ItemSelectAdapter {
	private Context context;
	private List points;
	/**
	 * Defaults to 0, so the first row is highlighted until selectItem is called.
	 */
	private int selectedPosition;
	private LayoutInflater inflater;

	GeoPointAdapter(final Context context, final List results) {
		this.context = context;
		this.points = results;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only stores the index; rows already on screen keep their background until getView runs for
	 * them again.
	 */
	public final void selectItem(final int index) {
		this.selectedPosition = index;
	}

	public final int getCount() {
		return points.size();
	}

	public final Object getItem(final int position) {
		return points.get(position);
	}

	public final long getItemId(final int position) {
		return position;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		GeoViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.geo_row, parent, false);
			holder = new GeoViewHolder();
			holder.entryText = (TextView)view.findViewById(R.id.entry);
			
			view.setTag(holder);
		} else {
			holder = (GeoViewHolder)view.getTag();
		}
		final GeoPoint point = (GeoPoint)points.get(position);
		// GeoPoint holds microdegrees, so 35681236 divides to 35.681236.
		final double latitude = (double)point.getLatitudeE6() / 1E6;
		final double longitude = (double)point.getLongitudeE6() / 1E6;
		holder.entryText.setText(context.getResources().getString(R.string.txt_latitude)
			+ ": " + latitude + "  " + context.getResources().getString(R.string.txt_longitude)
			+ ": " + longitude);
		
		// Both branches set the background so a recycled view never keeps another row's highlight.
		if (selectedPosition == position) {
			view.setBackgroundColor(0x800000FF);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}
}
