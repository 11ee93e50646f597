/*
 * Dialog button handler whose onClick just cancels the dialog that was clicked; the stored
 * activity goes unused there.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;

final class CancelDialogListener
  implements android.content.DialogInterface.OnClickListener
{
	final LocMngActivity activity;

	CancelDialogListener(LocMngActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
