/*
 * Checkbox listener for marker rows. It reads the MarkerItem stored as the button's tag and sets
 * that item's display flag to 'enable' or 'disable'.
 */
package com.appspot.locmnglite;

import android.widget.CompoundButton;

final class MarkerCheckListener
	implements CompoundButton.OnCheckedChangeListener {

	final MarkerListAdapter adapter;

	MarkerCheckListener(MarkerListAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onCheckedChanged(CompoundButton button,
			boolean isChecked) {
		MarkerItem item = (MarkerItem) button.getTag();
		if (isChecked) {
			item.setDisplay("enable");
		} else {
			item.setDisplay("disable");
		}
	}
}
