/*
 * View holder caching a row's name, summary and value text views.
 */
package com.appspot.locmnglite;

import android.widget.TextView;

final class TextRowHolder {
	TextView nameView;
	TextView summaryView;
	TextView valueView;
}
