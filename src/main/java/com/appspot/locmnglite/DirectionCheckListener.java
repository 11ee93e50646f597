/*
 * Click handler for the marker-direction checkbox in the preferences list. It stores 'enable' or
 * 'disable' under marker_direction to match the box's checked state, then notifies the adapter so
 * rows redraw from the new setting.
 */
package com.appspot.locmnglite;

import android.view.View;
import android.widget.CheckBox;

import com.appspot.logging.Logger;

final class DirectionCheckListener implements View.OnClickListener {
	final PrefListActivity activity;
	private final PrefListAdapter adapter;

	DirectionCheckListener(PrefListActivity activity,
			PrefListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	public final void onClick(View view) {
		CheckBox checkBox = (CheckBox) view;
		boolean checked = checkBox.isChecked();
		if (PrefListActivity.DEBUG) {
			String msg = activity.TAG + ": marker_direction: "
				+ (checked ? "enable" : "disable");
			Logger.init();
		}
		LocationProvider.putSetting(this.activity.context,
				"marker_direction", checked ? "enable" : "disable");
		adapter.notifyDataSetChanged();
	}
}
