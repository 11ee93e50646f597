// Stand-in for the Google Maps add-on's MapActivity: the activity a MapView lives in.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    /** Whether the activity shows route information. */
    protected abstract boolean isRouteDisplayed();
}
