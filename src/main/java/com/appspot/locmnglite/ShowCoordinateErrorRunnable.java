/*
 * Posted when in-range coordinates still yield no address after the retries. It shows a long
 * toast, e.g. parts ["48.1","11.5"] gives "can't get address:48.1,11.5".
 */
package com.appspot.locmnglite;

import android.widget.Toast;

final class ShowCoordinateErrorRunnable implements Runnable {
    final AddressLookupTask task;

    private final String[] parts;

    ShowCoordinateErrorRunnable(AddressLookupTask task, String[] parts) {
        this.task = task;
        this.parts = parts;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity, "can't get address:" + (parts[0] + "," + parts[1]), Toast.LENGTH_LONG).show();
    }
}
