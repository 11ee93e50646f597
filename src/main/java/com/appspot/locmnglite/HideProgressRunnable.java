/*
 * Posted to the activity's handler after the coordinate lookup retries finish; it hides the
 * progress display on the UI thread.
 */
package com.appspot.locmnglite;

final class HideProgressRunnable implements Runnable {
    final AddressLookupTask task;

    HideProgressRunnable(AddressLookupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LocMngActivity.hideProgress(task.activity);
    }
}
