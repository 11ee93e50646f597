/*
 * Listens for keys on the address search field. When the Enter key is released it hides the soft
 * keyboard and passes the trimmed search text to LocMngActivity.searchAddress.
 */
package com.appspot.locmnglite;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class EnterKeyListener
  implements android.view.View.OnKeyListener
{
	final LocMngActivity activity;

	EnterKeyListener(LocMngActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false leaves other keys, and the Enter key-down, unconsumed; only the Enter
        // release is reported as handled.
        boolean handled = false;
        // ACTION_UP of the Enter key
        if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
            inputManager.hideSoftInputFromWindow(activity.searchText.getWindowToken(), 0);
            LocMngActivity.searchAddress(activity, activity.searchText.getText().toString().trim());
            handled = true;
        }

        return handled;
    }
}
