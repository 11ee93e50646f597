package com.appspot.locmnglite;

import android.content.DialogInterface;

/**
 * Closing the attached dialog always runs the activity's cancelAlarm step, whether it was
 * dismissed or cancelled.
 */
final class RefreshOnDismissListener implements DialogInterface.OnDismissListener {
    final LocMngActivity activity;

    RefreshOnDismissListener(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LocMngActivity.cancelAlarm(activity);
    }
}
