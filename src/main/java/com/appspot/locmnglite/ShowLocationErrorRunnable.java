/*
 * Posted when place-name geocoding returns no points after the retries. It shows a long toast with
 * the trimmed search text, e.g. "Paris" gives "can't get location:Paris".
 */
package com.appspot.locmnglite;

import android.widget.Toast;

final class ShowLocationErrorRunnable implements Runnable {
    final AddressLookupTask task;

    private final String address;

    ShowLocationErrorRunnable(AddressLookupTask task, String address) {
        this.task = task;
        this.address = address;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, "can't get location:" + address, Toast.LENGTH_LONG).show();
    }
}
