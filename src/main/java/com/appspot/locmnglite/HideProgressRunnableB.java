/*
 * Posted to the activity's handler after the place-name geocoding retries finish; it hides the
 * progress display on the UI thread.
 */
package com.appspot.locmnglite;

final class HideProgressRunnableB implements Runnable {
    final AddressLookupTask task;

    HideProgressRunnableB(AddressLookupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LocMngActivity.hideProgress(task.activity);
    }
}
