/*
 * List view that, on setSelection, marks the row in its adapter and scrolls it near the top.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MyListView extends ListView {
	private ListAdapter adapter;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	/**
	 * Needs an ItemSelectAdapter to be set first. Negative positions are ignored, and position 5
	 * scrolls to row 4 so one row above stays visible.
	 */
	@Override
	public void setSelection(int position) {
		if (position >= 0) {
			((ItemSelectAdapter) adapter).selectItem(position);
			invalidateViews();
			super.setSelection(position > 0? position - 1: 0);
		}
	}

}
