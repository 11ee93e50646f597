/*
 * View holder caching a preference row's name, summary and checkbox views.
 */
package com.appspot.locmnglite;

import android.widget.CheckBox;
import android.widget.TextView;

final class PrefRowHolder {
	TextView    nameView;
	TextView    summaryView;
	CheckBox    checkBox;
}
