/*
 * Posted when the parsed coordinate pair fails the latitude/longitude range check. It shows a long
 * toast, e.g. parts ["95","10"] gives "can't get address:95,10".
 */
package com.appspot.locmnglite;

import android.widget.Toast;

final class ShowAddressErrorRunnable implements Runnable {
    final AddressLookupTask task;

    private final String[] parts;

    ShowAddressErrorRunnable(AddressLookupTask task, String[] parts) {
        this.task = task;
        this.parts = parts;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, "can't get address:" + (parts[0] + "," + parts[1]), Toast.LENGTH_LONG).show();
    }
}
