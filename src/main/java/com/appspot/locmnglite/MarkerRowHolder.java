/*
 * View holder caching a marker row's name view and checkbox.
 */
package com.appspot.locmnglite;

import android.widget.CheckBox;
import android.widget.TextView;

final class MarkerRowHolder {
	TextView    nicknameView;
	CheckBox    checkBox;
}
