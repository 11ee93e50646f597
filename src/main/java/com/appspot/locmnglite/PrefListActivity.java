/*
 * Settings screen that lists preference rows built from stored settings, with dialogs for
 * notification mode and zoom level. Clicks are matched by the row's label text against string
 * resources. The home position row stores the last saved map coordinates, while the notification
 * mode and zoom level labels open dialogs 1 and 0 through showDialog. Separate listener classes,
 * each given this activity, handle the dialog buttons and choices.
 */
package com.appspot.locmnglite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appspot.logging.Logger;

import java.util.ArrayList;

public class PrefListActivity extends ListActivity {
	static final Boolean DEBUG = false;
	String TAG = "PrefListActivity";

	Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			TAG.concat(": onCreate");
			Logger.init();
		}
		// Kept so that dialogs and settings lookups use this activity as their context.
		context = this;
		PrefListAdapter adapter = new PrefListAdapter(this);
		// Each row shows a label and its current stored value; the direction mode row also gets a
		// DirectionCheckListener tied to the same adapter.
		adapter.addItem(getResources().getString(R.string.txt_set_homeposition),
				LocationProvider.getSetting(context, "home_pos"));
		adapter.addItemWithListener(getResources().getString(R.string.txt_set_direction_mode),
				LocationProvider.getSetting(context, "marker_direction"),
				new DirectionCheckListener(this, adapter));
		setListAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// showDialog calls this only the first time for each id and reuses the dialog afterwards,
		// so the preselected mode and interval are those in effect when it is first shown. Unknown
		// ids return null.
		switch (id) {
		case 1:
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_notification_mode, (ViewGroup) findViewById(R.id.layout_root));

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerArrayAdapter.add(getResources().getString(R.string.txt_once));
			spinnerArrayAdapter.add(getResources().getString(R.string.txt_repeat));
	        EditText repeatInterval = (EditText) layout.findViewById(R.id.edit_repeat_interval);
	        TextView txtRepeatInterval = (TextView) layout.findViewById(R.id.txt_repeat_interval);

			String currentMode = AppUtil.getNotificationModeText(context);
			// Defaults to the second spinner entry, repeat; only an exact match of the once text
			// selects the first entry and hides the interval field and its label.
			int selectedIndex = 1;
			if (currentMode.equals(getResources().getString(R.string.txt_once))) {
				currentMode = getResources().getString(R.string.txt_once);
				selectedIndex = 0;
		        repeatInterval.setVisibility(View.GONE);
		        txtRepeatInterval.setVisibility(View.GONE);
			} else {
				currentMode = getResources().getString(R.string.txt_repeat);
				repeatInterval.setText(AppUtil.getNotificationInterval(context));
		        repeatInterval.setVisibility(View.VISIBLE);
		        txtRepeatInterval.setVisibility(View.VISIBLE);
			}
	        Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_notification_mode);
	        spinner.setAdapter(spinnerArrayAdapter);
	        spinner.setPrompt(getResources().getString(R.string.txt_notification_mode));
	        spinner.setSelection(selectedIndex);
			// OK passes the spinner and both interval views to NotificationModeListener; the
			// cancel button, cancelling and dismissal each have their own listener.
			AlertDialog.Builder build = new AlertDialog.Builder(context)
	        	.setView(layout)
	        	.setTitle(getResources().getString(R.string.txt_notification_mode))
				.setPositiveButton(getResources().getString(R.string.txt_ok), new NotificationModeListener(this, spinner, repeatInterval, txtRepeatInterval))
				.setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogCancelButtonListener(this));
	    	dialog = build.create();
			dialog.setOnDismissListener(new DialogDismissListener(this));
			dialog.setOnCancelListener(new DialogCancelListener(this));
			break;
		case 0:
			ArrayList<String> levelList = new ArrayList<String>();
			// Zoom choices are the strings 1 to 21, and ZoomLevelListener receives the same array
			// the list shows.
			for (int i = 1; i <= 21; i++) {
				levelList.add(String.valueOf(i));
			}
			String[] levelArray = new String[levelList.size()];
			levelList.toArray(levelArray);
			dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_select_zoom_level))
				.setItems(levelArray, new ZoomLevelListener(this, levelArray))
				.create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String item = (String) l.getItemAtPosition(position);
		if (item.equals(getResources().getString(R.string.txt_set_homeposition))) {
			// Stores the coordinates as latitude,longitude taken from LocMngActivity's static
			// fields, then updates the row's summary so the new value shows at once.
			String newPos = LocMngActivity.savedLatitude + "," + LocMngActivity.savedLongitude;
			LocationProvider.putSetting(context, "home_pos", newPos);
			((PrefListAdapter) getListAdapter()).updateSummary(item, newPos);
			((PrefListAdapter) getListAdapter()).notifyDataSetChanged();
			Toast.makeText(this, getResources().getString(R.string.txt_set_ok), Toast.LENGTH_LONG).show();
		}
		if (item.equals(getResources().getString(R.string.txt_notification_mode))) {
			showDialog(1);
		}
		if (item.equals(getResources().getString(R.string.txt_set_zoom_level))) {
			showDialog(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled, so no default handling runs.
		return true;
	}

}
