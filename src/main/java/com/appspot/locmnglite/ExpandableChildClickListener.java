/*
 * Child click handler for the main menu's expandable list. It reads the clicked child's NAME value
 * and, by group position, compares it with localized strings (groups 0 to 3) or fixed English
 * labels (group 4) to pick an action. Actions are map address search, a map/satellite toggle,
 * moving home, marker and entry dialogs, friend dialogs and the extension-mode dialog. Group 4
 * plays the notification sound, sends a message broadcast or starts account registration. After
 * any click the main menu dialog is removed and false is returned.
 */
package com.appspot.locmnglite;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.android.maps.GeoPoint;

import java.util.Map;

/**
 * 子アイテムクリックイベントリスナ
 */
final class ExpandableChildClickListener implements ExpandableListView.OnChildClickListener {

	final LocMngActivity activity;
	
	/**
	 * コンストラクタ
	 * @param activity 呼び出し元Activity
	 */
	ExpandableChildClickListener(final LocMngActivity activity) {
		this.activity = activity;
	} 
	
	/**
	 * 子アイテムをクリック時の処理。
	 */
	public boolean onChildClick(
			ExpandableListView parent, 
			View v, 
			int groupPosition,
            int childPosition,
            long id) {

		ExpandableListAdapter ad = parent.getExpandableListAdapter();
		// The child must be a String map; a NAME matching no label in its group, or a group above
		// 4, does nothing but still closes the menu.
		Map<String, String> item = (Map<String, String>) ad.getChild(groupPosition, childPosition);
		String itemName = item.get("NAME");

		switch(groupPosition) {
		case 0:
			if (itemName.equals(this.activity.getResources().getString(R.string.txt_address))) {
                            GeoPoint point = this.activity.mapView.getCenterPoint();
                            // E6 values are millionths of a degree, so dividing by 1000000.0 gives
                            // degrees; a latitude of 35681236 becomes 35.681236.
                            LocMngActivity.searchAddress(this.activity, String.format("%2.6f, %2.6f", point.getLatitudeE6()/1000000.0, point.getLongitudeE6()/1000000.0));
			} else if (itemName.equals(this.activity.getResources().getString(R.string.txt_map_mode))
					|| itemName.equals(this.activity.getResources().getString(R.string.txt_satellite_mode))) {
                            // Both mode labels lead here, so one item flips between map and
                            // satellite views.
                            this.activity.satelliteMode = !this.activity.satelliteMode;
                            this.activity.mapView.setSatellite(this.activity.satelliteMode);
			} else if (itemName.equals(this.activity.getResources().getString(R.string.txt_goto_home))) {
                            LocMngActivity.moveToHome(this.activity);
			}
			break;
		case 1:
			if (itemName.equals(this.activity.getResources().getString(R.string.txt_select))) {
                            this.activity.showDialog(LocMngActivity.DIALOG_DISP_MARKER);
			} else if (itemName.equals(this.activity.getResources().getString(R.string.txt_list))) {
                            LocMngActivity.openExtPanel(this.activity);
                            this.activity.initEntryOverlays();
                            // setMapSize gets extPanelOpen as read after openExtPanel and
                            // initEntryOverlays have run.
                            LocMngActivity.setMapSize(this.activity, this.activity.extPanelOpen);
			} else if (itemName.equals(this.activity.getResources().getString(R.string.txt_add))) {
                            LocMngActivity.showAddEntryDialog(this.activity);
			}
			break;
		case 2:
			if (itemName.equals(this.activity.getResources().getString(R.string.txt_add))) {
                            // Two empty strings, false and the inverse of LocMngFlags.forceSendTo
                            // are passed to the add dialog.
                            LocMngActivity.showAddDialog(this.activity, "", "", false, !LocMngFlags.forceSendTo);
			} else if (itemName.equals(this.activity.getResources().getString(R.string.txt_modify_remove))) {
                            this.activity.showDialog(LocMngActivity.DIALOG_FRIEND_LIST);
			}
			break;
		case 3:
			if (itemName.equals(this.activity.getResources().getString(R.string.txt_ext_mode_select))) {
				// An empty Bundle is passed as the dialog arguments.
				Bundle bun = new Bundle();
                            this.activity.showDialog(LocMngActivity.DIALOG_EXT_MODE_SELECT, bun);
			}
			break;
		case 4:
			if (itemName.equals("play")){
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(this.activity.getApplicationContext(), notification);
				// Uses the device's default notification sound; play() returns without waiting for
				// the sound to end.
				r.play();
			} else if (itemName.equals("receive mail")) {
				Intent intent = new Intent(
					"com.appspot.locmnglite.intent.action.RECV_MESSAGE");
				intent.putExtra("cmd", "CMD_RECV_MESSAGE");
				intent.putExtra("ret", "ok");
                                this.activity.sendBroadcast(intent);
			} else if (itemName.equals("register")) {
                            this.activity.showDialog(LocMngActivity.DIALOG_GOOGLE_ACCOUNTS);
			} else if (itemName.equals("unregister")) {
                            this.activity.requestGcmRegistration();
			}
			break;
		}
		// Removing the managed dialog makes the next showDialog build the menu afresh.
		this.activity.removeDialog(LocMngActivity.DIALOG_MAIN_MENU);
		// false tells the ExpandableListView the click was not consumed.
		return false;
	}
}
