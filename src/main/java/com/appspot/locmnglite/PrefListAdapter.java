/*
 * Backs the preferences list with PrefItem rows that the owning screen adds in order. Rows without
 * a listener show a title and a current-setting summary. Rows with a listener also show a checkbox
 * bound to it, and their checked state and summary come from the marker_direction setting rather
 * than the stored summary. updateSummary changes summaries by title, and callers then call
 * notifyDataSetChanged to redraw.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.appspot.logging.Logger;

import java.util.ArrayList;
import java.util.List;

final class PrefListAdapter extends BaseAdapter {

	private static final Boolean DEBUG_ENABLED = false;

	private Context        context;
	private List           items;
	private LayoutInflater inflater;

	/* ------------------------------------------------------------
	 * Methods.
	 * ------------------------------------------------------------
	 */

	PrefListAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList();
		this.inflater = (LayoutInflater)
			this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	final void addItem(String title, String summary) {
		PrefItem item = new PrefItem(this, title, summary);
		this.items.add(item);
	}

	final void addItemWithListener(String title, String summary,
			View.OnClickListener listener) {
		PrefItem item = new PrefItem(this, title, summary, listener);
		this.items.add(item);
	}

	/**
	 * Updates every row whose title equals the given one, so duplicate titles all change. With no
	 * match, the list is left as it was.
	 */
	final void updateSummary(String title, String summary) {
		for (PrefItem item : (List<PrefItem>)
				this.items) {
			if (item.title.equals(title)) {
				item.summary = summary;
			}
		}
	}

	/* ------------------------------------------------------------
	 * Override methods.
	 * ------------------------------------------------------------
	 */

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		PrefItem item = (PrefItem) this.items.get(position);
		return item.getTitle();
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		PrefItem item = (PrefItem) this.items.get(position);
		if (DEBUG_ENABLED) {
			Logger.init();
		}

		PrefRowHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.pref_row, parent, false);
			holder = new PrefRowHolder();
			holder.nameView = (TextView) convertView.findViewById(
					R.id.name);
			holder.summaryView = (TextView) convertView.findViewById(
					R.id.summary);
			holder.checkBox = (CheckBox) convertView.findViewById(
					R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (PrefRowHolder) convertView.getTag();
		}
		holder.nameView.setText(item.getTitle());
		// The current-setting prefix and the item summary are joined with nothing in between.
		holder.summaryView.setText(
				context.getResources().getString(R.string.txt_current_setting)
				+ item.getSummary());
		// Visibility is set on every bind because a recycled view may come from a row of the other
		// kind.
		if (item.getListener() == null) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The listener is reassigned on each bind so a recycled checkbox never keeps another
			// row's handler.
			holder.checkBox.setOnClickListener(item.getListener());
			String direction = LocationProvider.getSetting(context,
					"marker_direction");
			// Any value other than 'disable' shows as checked with 'enable', replacing the item's
			// stored summary.
			if (!direction.equals("disable")) {
				holder.checkBox.setChecked(true);
				holder.summaryView.setText(
						context.getResources().getString(
							R.string.txt_current_setting) + "enable");
			} else {
				holder.checkBox.setChecked(false);
				holder.summaryView.setText(
						context.getResources().getString(
							R.string.txt_current_setting) + "disable");
			}
		}
		return convertView;
	}
}
