/*
 * Posted by UpdateUiReceiver when a location result is not "OK", so the long txt_failure toast is
 * shown on the activity handler's thread.
 */
package com.appspot.locmnglite;

import android.widget.Toast;

final class ShowUpdateFailureToast
  implements Runnable
{
	final UpdateUiReceiver receiver;

	ShowUpdateFailureToast(UpdateUiReceiver receiver)
	{
		this.receiver = receiver;
	}
	
    @Override
    public final void run() {
        Toast.makeText(receiver.activity, receiver.activity.getResources().getString(R.string.txt_failure), Toast.LENGTH_LONG).show();
    }
}
