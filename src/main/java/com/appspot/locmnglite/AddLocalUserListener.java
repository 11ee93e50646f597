/*
 * Stores a point placed by the user at the current map center as a location history record under
 * the fixed entry "user1", then selects that entry and redraws the overlays. The GeoPoint holds
 * microdegree integers, which are divided by 1,000,000, so 35681236 becomes "35.681236". Accuracy
 * is fixed at "0" and status at "ok".
 */
package com.appspot.locmnglite;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;

final class AddLocalUserListener
  implements android.content.DialogInterface.OnClickListener
{
	final LocMngActivity activity;
	private final EditText nameField;

	AddLocalUserListener(LocMngActivity activity, EditText nameField)
	{
		this.activity = activity;
		this.nameField = nameField;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GeoPoint point = activity.mapView.getCenterPoint();
        HashMap location = new HashMap();
        location.put("entry", "user1");
        location.put("name", this.nameField.getText().toString().trim());
        location.put("latitude", String.valueOf((((double)point.getLatitudeE6())) / 1000000));
        location.put("longitude", String.valueOf((((double)point.getLongitudeE6())) / 1000000));
        location.put("accuracy", "0");
        location.put("status", "ok");
        LocationProvider.saveLocationHistory(activity.context, location);
        // Selects "user1" with the activity's current date before initEntryOverlays rebuilds the
        // markers.
        activity.saveCurrentEntry("user1", activity.getCurDate());
        activity.initEntryOverlays();
    }
}
