/*
 * List adapter base that adds a hook for selecting an item by position.
 */
package com.appspot.locmnglite;

import android.widget.BaseAdapter;

public abstract class ItemSelectAdapter extends BaseAdapter {
	abstract void selectItem(int position);
}
