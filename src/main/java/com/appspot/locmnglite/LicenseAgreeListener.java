/*
 * Dialog button handler for the license prompt: it stores license=agree in settings, dismisses the
 * dialog, then starts a new LocMngActivity.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * ライセンス同意
 */
final class LicenseAgreeListener implements DialogInterface.OnClickListener {
    
    final LocMngActivity activity;

    LicenseAgreeListener(final LocMngActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        // Written before startActivity, so the setting is already saved when the new activity
        // starts.
        LocationProvider.putSetting(this.activity.context, "license", "agree");
        dialog.dismiss();
        Intent intent = new Intent(this.activity.context, LocMngActivity.class);
        this.activity.startActivity(intent);
    }
}
