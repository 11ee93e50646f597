/*
 * Dialog button handler that dismisses the dialog, deletes all location history stored for the
 * device id, then rebuilds the entry overlays.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * 選択した動作項目を削除
 */
final class RemoveItemClickListener implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    private final int deviceId;

    RemoveItemClickListener(final LocMngActivity activity, final int deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LocationProvider.deleteLocationHistory(this.activity.context, this.deviceId);
        // Rebuilt after the delete so the removed history is no longer drawn.
        this.activity.initEntryOverlays();
    }
}
