/*
 * Wraps the platform Geocoder in the default locale for two lookups of up to five matches each:
 * coordinates to a one-line address string, and a place name to GeoPoints. Both return null when
 * nothing matches or the lookup throws IOException, so callers must handle null.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocoderHelper {
	
	public static String reverseGeocode(final double latitude, final double longitude, final Context context) {
		final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		String result = null;
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
			if ((addresses != null) && !addresses.isEmpty()) {
				// Only the first match is used; its address lines are joined with a space after
				// each, so lines A and B give "A B " with a trailing space.
				final Address address = addresses.get(0);
				final StringBuffer sb = new StringBuffer();
				int i = 0;
				String line;

				while (true) {
					line = address.getAddressLine(i);
					if (line == null) {
						break;
					}
					sb.append(line + " ");
					i++;
				}
				result = sb.toString();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// Geocoder結果をGeoPointに変換する
	static GeoPoint[] geocodeToPoints(final String location, final Context context) {
		final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		GeoPoint[] geoPoints = null;
		try {
			List<Address> addresses = geocoder.getFromLocationName(location, 5);
			if ((addresses != null) && !addresses.isEmpty()) {
				geoPoints = new GeoPoint[addresses.size()];
				for (int i = 0; i < addresses.size(); i++) {
					final Address address = addresses.get(i);
					// Degrees become microdegrees and the int cast truncates toward zero, so
					// 35.6812369 gives 35681236.
					final double latE6 = address.getLatitude() * 1E6;
					final double lngE6 = address.getLongitude() * 1E6;
					geoPoints[i] = new GeoPoint((int)latE6, (int)lngE6);
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		
		return geoPoints;
	}
}
