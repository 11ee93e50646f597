/*
 * Caches the text view of a recycled geo_row for GeoPointAdapter.
 */
package com.appspot.locmnglite;

import android.widget.TextView;

final class GeoViewHolder {
	TextView entryText;
}
