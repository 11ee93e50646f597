/*
 * Posted before reverse geocoding of coordinates starts: schedules the activity's timeout with
 * argument "DIALOG", then shows the progress display.
 */
package com.appspot.locmnglite;

final class ShowLookupDialogRunnable implements Runnable {
    final AddressLookupTask task;

    ShowLookupDialogRunnable(AddressLookupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LocMngActivity.scheduleTimeout(task.activity, "DIALOG");
        task.activity.showProgress();
    }
}
