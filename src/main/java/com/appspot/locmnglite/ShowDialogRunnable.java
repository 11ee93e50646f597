/*
 * Posted before place-name geocoding starts: schedules the activity's timeout with argument
 * "DIALOG", then shows the progress display.
 */
package com.appspot.locmnglite;

final class ShowDialogRunnable implements Runnable {
    final AddressLookupTask task;

    ShowDialogRunnable(AddressLookupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LocMngActivity.scheduleTimeout(task.activity, "DIALOG");
        task.activity.showProgress();
    }
}
