/*
 * Content URI of the configs table in the locationprovider content provider, plus the BaseColumns
 * id names.
 */
package com.appspot.locmnglite;

import android.net.Uri;
import android.provider.BaseColumns;

final class ConfigColumns implements BaseColumns {

    static final Uri CONTENT_URI = Uri.parse("content://com.appspot.locmnglite.locationprovider/configs");
}
