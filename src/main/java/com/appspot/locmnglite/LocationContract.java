/*
 * Holds the content URI for location rows, plus the standard BaseColumns column names.
 */
package com.appspot.locmnglite;

import android.net.Uri;
import android.provider.BaseColumns;

final class LocationContract implements BaseColumns {

	static final Uri CONTENT_URI = Uri.parse("content://com.appspot.locmnglite.locationprovider/locations");

}
