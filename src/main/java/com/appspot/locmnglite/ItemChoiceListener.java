/*
 * Handles a choice in the item menu for entry procId by matching the chosen label against the
 * txt_modify and txt_remove strings. Modify opens the edit-friend dialog and remove opens the
 * delete dialog. Each gets procId under "proc_id" in its arguments, and any other label does
 * nothing.
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.os.Bundle;

final class ItemChoiceListener
  implements android.content.DialogInterface.OnClickListener
{
	final LocMngActivity activity;
	private final CharSequence[] items;
	private final int procId;

	ItemChoiceListener(LocMngActivity activity, CharSequence[] items, int procId)
	{
		this.activity = activity;
		this.items = items;
		this.procId = procId;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Labels are compared by text, so items must hold exactly the strings the resources
        // return.
        if(items[which].equals(activity.getResources().getString(R.string.txt_modify))) {
            Bundle modifyArgs = new Bundle();
            modifyArgs.putInt("proc_id", procId);
            activity.showDialog(LocMngActivity.DIALOG_EDIT_FRIEND, modifyArgs);
        }

        if(items[which].equals(activity.getResources().getString(R.string.txt_remove))) {
            Bundle removeArgs = new Bundle();
            removeArgs.putInt("proc_id", procId);
            activity.showDialog(LocMngActivity.DIALOG_DELETE_DEVICE, removeArgs);
        }
    }
}
