package com.appspot.locmnglite;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener that ignores both a new selection and loss of selection, so picking an item
 * does no work by itself.
 */
final class NoOpItemSelectedListener implements
AdapterView.OnItemSelectedListener {

	/**
	 * instance of LocMngActivity
	 */
	final LocMngActivity activity;

	/**
	 * constructor
	 * @param act instance of LocMngActivity
	 */
	NoOpItemSelectedListener(final LocMngActivity act) {
        this.activity  = act;
    }

	/**
	 * no action on item selection
	 * @param parent AdapterView
	 * @param view View
	 * @param position selected position
	 * @param id selected row id
	 */
	@Override
	public void onItemSelected(final AdapterView parent,
	    	final View view,final int position,final long id) {
	}
	
	/**
	 * null action listener
	 * @param parent AdapterView
	 */
	@Override
	public void onNothingSelected(final AdapterView parent) {
		return;
	}
	
}
