/*
 * Posted by AccountRegisterTask when DeviceRegistrar.register returns nonzero, so the long
 * txt_failure toast is made on the activity handler's thread.
 */
package com.appspot.locmnglite;

import android.widget.Toast;

final class ShowRegisterFailureToast
  implements Runnable
{
	final AccountRegisterTask task;

	ShowRegisterFailureToast(AccountRegisterTask task)
	{
		this.task = task;
	}

	@Override
	public final void run() {
        Toast.makeText(task.listener.activity, task.listener.activity.getResources().getString(R.string.txt_failure), Toast.LENGTH_LONG).show();
    }
}
