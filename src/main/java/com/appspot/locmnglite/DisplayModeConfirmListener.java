/*
 * Dialog button handler that applies the marker display settings. It copies each adapter row's
 * display flag into dispNickMap. When exactly one row is enabled, that row's account becomes
 * dispEntry. It then closes the dialog, saves the entry and date, and persists disp_mode and
 * disp_num. Every flag in dispNickMap is written to the account table. Finally it clears the
 * selected entry, rebuilds the overlays and shows the entry on the map.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DisplayModeConfirmListener implements DialogInterface.OnClickListener {

    final LocMngActivity activity;

    private final MarkerListAdapter adapter;

    DisplayModeConfirmListener(final LocMngActivity activity, final MarkerListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }
	
    public void onClick(DialogInterface dialog, int which) {
    	List<Map<String, Object>> list = this.adapter.toMapList();
    	String dispAccount = null;
    	int dispCnt = 0;
    	for (Map<String, Object> item : list) {
    		// Each row's _id is a String; it is parsed for the account lookup and used unchanged
    		// as the map key.
    		int id = Integer.parseInt((String) item.get("_id"));
    		String display = (String) item.get("display");
    		this.activity.dispNickMap.put((String) item.get("_id"), display);
    		// Only the exact text enable counts as shown.
    		if (display.equals("enable")) {
    			HashMap<String,String> map = LocationProvider.getAccountById(this.activity.context, id);
                dispAccount = map.get("account");
                dispCnt++;
    		}
    	}
    	// With none or several enabled rows dispEntry keeps its old value; ids 3 and 5 both
    	// enabled give dispCnt 2 and no change.
    	if (dispCnt == 1) {
    		this.activity.dispEntry = dispAccount;
    	}
        
        dialog.dismiss();    // ダイアログを閉じる設定
        this.activity.saveCurrentEntry(this.activity.dispEntry, this.activity.dispDate);
        LocationProvider.putSetting(this.activity.context, "disp_mode", this.activity.dispMode);
        LocationProvider.putSetting(this.activity.context, "disp_num", this.activity.dispNum);
        // Writes every key held in dispNickMap, not only the rows of this adapter.
        for (String _id : this.activity.dispNickMap.keySet()) {
        	String display = this.activity.dispNickMap.get(_id);
        	LocationProvider.updateAccountDisplay(this.activity.context, Integer.parseInt(_id), display);
        }
        // -1 clears the static selection before the overlays are rebuilt.
        LocMngActivity.selectedEntryId = -1;
        this.activity.initEntryOverlays();
        LocMngActivity.showEntryOnMap(this.activity, this.activity.dispEntry, this.activity.dispDate);
    }
}
