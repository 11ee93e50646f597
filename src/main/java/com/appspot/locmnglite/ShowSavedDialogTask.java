/*
 * Posted by EditAccountTask after every edit attempt to reopen the friend list dialog on the
 * handler's thread.
 */
package com.appspot.locmnglite;

final class ShowSavedDialogTask
  implements Runnable
{
	final EditAccountTask task;

	ShowSavedDialogTask(EditAccountTask task)
	{
		this.task = task;
	}

    @Override
    public final void run() {
        task.listener.activity.showDialog(LocMngActivity.DIALOG_FRIEND_LIST);
    }
}
