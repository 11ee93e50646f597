/*
 * Spinner selection handler for the marker display mode. It maps the selected localized label to
 * latest, today, all or manual, and sets dispDate and dispNum for the first three. Date and time
 * controls are shown only for manual; the mode is stored in dispMode. It then refreshes the list
 * adapter's entry flags for dispEntry and the new dispDate.
 */
package com.appspot.locmnglite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

final class MarkerModeSelectedListener implements AdapterView.OnItemSelectedListener {
	
    final LocMngActivity activity;

    /**
     * Date and time widgets that only the manual mode shows.
     */
    private final Spinner spnDate;
	private final Spinner spnTime;
	private final TextView txtDate;
	private final TextView txtTime;
	private final View view;
	
    MarkerModeSelectedListener(final LocMngActivity activity, 
    		final Spinner spnDate, final Spinner spnTime, final TextView txtDate, final TextView txtTime, final View view) {
        this.activity = activity;
        this.spnDate = spnDate;
        this.spnTime = spnTime;
        this.txtDate = txtDate;
        this.txtTime = txtTime;
        this.view = view;
    }
	
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    	Spinner spn = (Spinner) parent;
    	String selected = (String) spn.getSelectedItem();
    	// An unmatched label leaves mode as none, which hides the manual controls and leaves
    	// dispDate and dispNum untouched.
    	String mode = "none";
		if (selected.equals(this.activity.getResources().getString(R.string.txt_marker_mode_latest))) {
			mode = "latest";
			// Latest and today both use the current date; latest limits dispNum to 1 while today
			// uses all.
			this.activity.dispDate = AppUtil.currentDate();
			this.activity.dispNum = "1";
		} else if (selected.equals(this.activity.getResources().getString(R.string.txt_marker_mode_today))) {
			mode = "today";
			this.activity.dispDate = AppUtil.currentDate();
			this.activity.dispNum = "all";
		} else if (selected.equals(this.activity.getResources().getString(R.string.txt_marker_mode_all))) {
			mode = "all";
			// All stores the text none as the date rather than a real date.
			this.activity.dispDate = "none";
			this.activity.dispNum = "all";
		} else if (selected.equals(this.activity.getResources().getString(R.string.txt_marker_mode_manual))) {
			// Manual changes neither dispDate nor dispNum here.
			mode = "manual";
		}
		
		if (!mode.equals("manual")) {
			this.spnDate.setVisibility(View.GONE);
			this.spnTime.setVisibility(View.GONE);
			this.txtDate.setVisibility(View.GONE);
			this.txtTime.setVisibility(View.GONE);
		} else {
			this.spnDate.setVisibility(View.VISIBLE);
			this.spnTime.setVisibility(View.VISIBLE);
			this.txtDate.setVisibility(View.VISIBLE);
			this.txtTime.setVisibility(View.VISIBLE);
			// The spinners are filled only when manual is chosen, so each switch to manual refills
			// them.
			LocMngActivity.initNumSpinner(this.activity, this.spnDate);
			LocMngActivity.initDateSpinner(this.activity, this.view, this.spnTime);
		}
		
		// Stored after the visibility change; DisplayModeConfirmListener later persists it as
		// disp_mode.
		this.activity.dispMode = mode;
		
		// view must contain R.id.listview backed by a MarkerListAdapter. Flags are refreshed with
		// the new dispDate.
		ListView lv = (ListView) this.view.findViewById(R.id.listview);
        MarkerListAdapter adapter = (MarkerListAdapter) lv.getAdapter();
        adapter.refreshEntryFlags(this.activity.dispEntry, this.activity.dispDate);
        adapter.notifyDataSetChanged();
    }

	public void onNothingSelected(AdapterView parent) {}
}
