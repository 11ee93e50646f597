/*
 * Handles a broadcast whose AccountManagerBundle extra carries an account manager intent. The
 * first attempt launches that intent for a result; a repeat attempt shows a failure toast instead.
 */
package com.appspot.locmnglite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

final class AccountRegisterReceiver extends BroadcastReceiver {
    final LocMngActivity activity;

    AccountRegisterReceiver(final LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts without the bundle, or without its "intent" entry, are ignored and leave the
        // receiver registered.
        final Bundle bundle = intent.getBundleExtra("AccountManagerBundle");
        if (bundle == null) {
            return;
        }
        final Intent accountManagerIntent = (Intent) bundle.get("intent");
        if (accountManagerIntent == null) {
            return;
        }

        // The receiver is unregistered before either branch runs, so this broadcast is handled
        // once.
        activity.unregisterReceiver_ADD_PROVIDER();

        // pendingGcmRegister alternates between passes: the first pass sets it and starts the
        // intent, and the next pass clears it and shows the txt_register_ng toast.
        if (activity.pendingGcmRegister == false) {
            activity.pendingGcmRegister = true;

            // clear FLAG_ACTIVITY_NEW_TASK so the result is delivered back
            accountManagerIntent.setFlags(accountManagerIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(accountManagerIntent, 3);
        } else {
            activity.pendingGcmRegister = false;
            final Toast toast = Toast.makeText(activity.context, activity.getResources().getString(R.string.txt_register_ng),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
