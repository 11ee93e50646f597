package com.appspot.locmnglite;

import com.google.android.maps.GeoPoint;

/**
 * Runs off the UI thread. Text matching "lat,lon" is reverse geocoded to an address; any other
 * text is geocoded as a place name. All UI work is posted to the activity's handler.
 */
final class AddressLookupTask implements Runnable {
    final LocMngActivity activity;

    private final String address;

    AddressLookupTask(LocMngActivity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    // This is the task executed in the background thread.
    @Override
    public void run() {
        String addr = null;
        GeoPoint[] geo = null;
        new GeocoderHelper();

        // location name (possibly)
        String locName = address.trim();

        // location coordinates pattern "lat,lon"
        String coordPattern = "(^\\-*(\\d+)|\\-*(\\d+\\.\\d+))\\s*,\\s*(\\-*(\\d+$)|\\-*(\\d+\\.\\d+$))";

        // This flag is true when the trimmed text does NOT match the coordinate pattern.
        boolean isPlaceName = !locName.matches(coordPattern);

        if (!isPlaceName) {
            String[] latLon = address.split(",", -1);

            // Latitude must lie in [-90, 90] and longitude in [-180, 180], with both bounds
            // included.
            if (latLon.length == 2 && !(Double.parseDouble(latLon[0]) < -90 || Double.parseDouble(latLon[0]) > 90) && !(Double.parseDouble(latLon[1]) < -180 || Double.parseDouble(latLon[1]) > 180)) {
                // There are 2 elements within the latitude/longitude limits.

                // SHOW DIALOG TO INFORM USER
                activity.handler.post(new ShowLookupDialogRunnable(this));

                // try several times to get an address
                int nTry = 0;
                // Makes up to five attempts with no delay between them and stops at the first
                // non-null result.
                while (nTry++ < 5) {
                    addr = GeocoderHelper.reverseGeocode(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), activity.context);
                    if (addr != null) {
                        break;
                    }
                }

                // REMOVE DIALOG WHEN FINISHED ON UI THREAD
                activity.handler.post(new HideProgressRunnable(this));

                // An empty address counts as a failure, the same as null.
                if (addr != null && addr.length() != 0) {
                    activity.handler.post(new ShowAddressResultRunnable(this, addr));
                    // Converts degrees to microdegrees, truncating toward zero; e.g. 12.5 becomes
                    // 12500000 and -0.1234567 becomes -123456.
                    int latE6 = (int) (Double.parseDouble(latLon[0]) * 1E6);
                    int lngE6 = (int) (Double.parseDouble(latLon[1]) * 1E6);
                    LocMngActivity.moveToE6(activity, latE6, lngE6);
                } else {
                    activity.handler.post(new ShowCoordinateErrorRunnable(this, latLon));
                }
            } else {
                // Coordinates out of range
                activity.handler.post(new ShowAddressErrorRunnable(this, latLon));
            }
        } else {
            // Assume it is a geo location name

            // SHOW DIALOG TO INFORM USER
            activity.handler.post(new ShowDialogRunnable(this));

            // try several times to geo code name
            int nTry = 0;
            while (nTry++ < 5) {
                geo = GeocoderHelper.geocodeToPoints(locName, activity.context);
                if (geo != null) {
                    break;
                }
            }

            // REMOVE DIALOG WHEN FINISHED ON UI THREAD
            activity.handler.post(new HideProgressRunnableB(this));

            // Every point goes to the UI runnable, but only geo[0] is passed to moveMapTo.
            if (geo != null && geo.length != 0) {
                activity.handler.post(new ShowLocationRunnable(this, geo));

                LocMngActivity.moveMapTo(activity, geo[0]);
            } else {
                activity.handler.post(new ShowLocationErrorRunnable(this, locName));
            }
        }
    }
}
