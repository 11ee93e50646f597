/*
 * On the UI thread, stores the reverse-geocoded address in dialogAddress before showing
 * DIALOG_ADDRESS, so the field is set when the dialog appears.
 */
package com.appspot.locmnglite;

final class ShowAddressResultRunnable implements Runnable {
    final AddressLookupTask task;

    private final String address;

    ShowAddressResultRunnable(AddressLookupTask task, String address) {
        this.task = task;
        this.address = address;
    }

    @Override
    public void run() {
        task.activity.dialogAddress = address;
        task.activity.showDialog(LocMngActivity.DIALOG_ADDRESS);
    }
}
