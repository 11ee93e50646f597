package com.appspot.locmnglite;

import android.widget.TextView;

/**
 * Keeps a row's two text views so getView need not look them up again.
 */
final class LocationRowHolder {
	// --- holder for subview elements
	TextView dateView;
	
	TextView statusView;
	
}
