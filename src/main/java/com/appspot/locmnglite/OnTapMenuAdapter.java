/*
 * Supplies a fixed three-entry menu for a tapped marker: find location, send message and remove,
 * read from string resources in that order. Positions 0, 1 and 2 therefore identify the chosen
 * action, and getItem returns the label text. Rows are inflated from ontap_row and reuse a cached
 * holder.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class OnTapMenuAdapter extends BaseAdapter {
	private List           labels;
	private Context        context;
	private Boolean        hasMarker;
	private Boolean        canRemove;
	private LayoutInflater inflater;

	/* ------------------------------------------------------------
	 * Methods.
	 * ------------------------------------------------------------
	 */

	OnTapMenuAdapter(Context context,
			Boolean hasMarker, Boolean canRemove) {
		this.context = context;
		this.hasMarker = hasMarker;
		this.canRemove = canRemove;
		// Insertion order defines what each position means: 0 is find location, 1 is send message,
		// 2 is remove.
		this.labels = new ArrayList();
		this.labels.add(this.context.getResources()
			.getString(R.string.txt_find_loc));
		this.labels.add(this.context.getResources()
			.getString(R.string.txt_send_message));
		this.labels.add(this.context.getResources()
			.getString(R.string.txt_remove));
		this.inflater = (LayoutInflater)
			this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* ------------------------------------------------------------
	 * Override methods.
	 * ------------------------------------------------------------
	 */

	public final int getCount() {
		return this.labels.size();
	}

	public final Object getItem(int position) {
		// The list holds strings, so String.valueOf returns the label itself.
		return String.valueOf(labels.get(position));
	}

	public final long getItemId(int position) {
		// The position doubles as the id because the list never changes after construction.
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		OnTapRowHolder holder;
		CharSequence   label;

		// Inflates and caches a holder only for new rows. Recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.ontap_row, parent, false);
			holder = new OnTapRowHolder();
			holder.titleView = (TextView)
					convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (OnTapRowHolder) convertView.getTag();
		}
		label = (CharSequence) this.labels.get(position);
		holder.titleView.setText(label);
		return convertView;
	}
}
