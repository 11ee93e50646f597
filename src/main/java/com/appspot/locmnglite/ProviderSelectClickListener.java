/*
 * Button handler for an account choice list. It reads the checked row and lower-cases that
 * account, may store it as a new account, then starts GCM registration with it and dismisses the
 * dialog.
 */
package com.appspot.locmnglite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Locale;

final class ProviderSelectClickListener implements DialogInterface.OnClickListener {
    final LocMngActivity activity;

    private final String[] mEntries;

    ProviderSelectClickListener(final LocMngActivity activity, final String[] entries) {
        this.activity = activity;
        mEntries = entries;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        // With no row checked, LocMngActivity is started again instead of registering.
        if (checkedPosition < 0) {
            // no account selected
            final Intent i = new Intent(activity.context, LocMngActivity.class);
            activity.context.startActivity(i);
        } else {
            final String auth_account = mEntries[checkedPosition].toLowerCase(Locale.ENGLISH);

            // account register
            if ((LocationProvider.getAccounts(activity.context).size() == 1)
                    && (LocationProvider.getIdByAccount(activity.context, auth_account) < 0)) {
                final String nameParts[] = auth_account.split("@", -1);
                if (nameParts.length > 0) {
                    LocationProvider.insertAccount(activity.context, nameParts[0], auth_account, true,
                            true);
                }
            }

            LocMngActivity.registerWithGcm(activity, auth_account);
            dialog.dismiss();
        }
    }
}
