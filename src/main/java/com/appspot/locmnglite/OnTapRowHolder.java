/*
 * View holder caching the title view of a tap-menu row.
 */
package com.appspot.locmnglite;

import android.widget.TextView;

final class OnTapRowHolder {
	TextView titleView;
}
