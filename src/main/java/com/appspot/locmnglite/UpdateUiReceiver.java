/*
 * Turns result and command broadcasts into UI actions on the activity by reading the "CMD" and
 * "RET" extras and dispatching on the command string. Send, register and unregister responses hide
 * the progress indicator and report failure by dialog or toast. Timer, marker and long-tap
 * commands open the matching activity dialogs, passing their arguments in a Bundle. Location
 * results are either saved as history for the "_self" entry or drawn directly as a marker.
 * Broadcasts with no intent, no extras or no command are ignored, and an unknown command does
 * nothing.
 */
package com.appspot.locmnglite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.appspot.logging.Logger;
import com.google.android.maps.GeoPoint;

import java.util.HashMap;
import java.util.List;

final class UpdateUiReceiver
  extends BroadcastReceiver
{
	final LocMngActivity activity;

	UpdateUiReceiver(LocMngActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void onReceive(Context context, Intent intent) {
        if(LocMngActivity.debugEnabled) {
            Logger.logError("LocMngActivity", "mUpdateUIReceiver: onReceive");
        }

        // The context delivered with each broadcast replaces activity.context, which the branches
        // below use for settings, toasts and storage.
        activity.context = context;
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                String command = extras.getString("CMD");
                String result = extras.getString("RET");
                if(LocMngActivity.debugEnabled) {
                    Logger.logError("LocMngActivity", "mUpdateUIReceiver: CMD: " + command + " RET: " + result);
                }

                if(command != null) {
                    if(command.equals("SEND_C2DM_RES")) {
                        LocMngActivity.hideProgress(activity);
                        // Only a present result other than "ok" opens the notify dialog, with the
                        // title and message taken from the broadcast; a missing result counts as
                        // success.
                        if(result != null && !result.equals("ok")) {
                            Bundle errorArgs = new Bundle();
                            errorArgs.putString("title", extras.getString("title"));
                            errorArgs.putString("message", extras.getString("message"));
                            activity.showDialog(LocMngActivity.DIALOG_NOTIFY, errorArgs);
                        }
                    } else if(command.equals("REGISTER_RES")) {
                        // The pending registration flag is cleared on every REGISTER_RES, whatever
                        // the result.
                        activity.pendingGcmRegister = false;
                        LocMngActivity.hideProgress(activity);
                        // While the "gcm" setting is "none", a successful registration only
                        // switches it to "enable" and shows no toast; after that, every result
                        // gets a success or failure toast.
                        if(LocationProvider.getSetting(context, "gcm").equals("none")) {
                            if(result != null && result.equals("ok")) {
                                LocationProvider.putSetting(activity.context, "gcm", "enable");
                            }
                        } else if(result != null && !result.equals("ok")) {
                            Toast.makeText(activity.context, activity.getResources().getString(R.string.txt_register_ng), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.context, activity.getResources().getString(R.string.txt_register_friends), Toast.LENGTH_LONG).show();
                        }
                    } else if(command.equals("UNREGISTER_RES")) {
                        LocMngActivity.hideProgress(activity);
                        // As above, a missing result is treated as success.
                        if(result != null && !result.equals("ok")) {
                            Toast.makeText(activity.context, activity.getResources().getString(R.string.txt_unregister_ng), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.context, activity.getResources().getString(R.string.txt_unregister_friends), Toast.LENGTH_LONG).show();
                        }

                        // The activity is started again after unregistering, whatever the result.
                        Intent restartIntent = new Intent(activity.context, LocMngActivity.class);
                        activity.startActivity(restartIntent);
                    } else if(command.equals("ALARM_EXPIRED_IND")) {
                        if(LocMngActivity.debugEnabled) {
                            Logger.logError("LocMngActivity", "progress timer expired");
                        }

                        // PARAM is used without a null check, so an ALARM_EXPIRED_IND broadcast
                        // without it throws NullPointerException.
                        String param = extras.getString("PARAM");
                        if(LocMngActivity.debugEnabled) {
                            Logger.logError("LocMngActivity", "param: " + param);
                        }

                        // DIALOG closes the progress indicator and warns only on a result other
                        // than "ok"; CLICK opens the add-entry dialog as a long tap does; other
                        // values do nothing.
                        if(param.equals("DIALOG")) {
                            LocMngActivity.hideProgress(activity);
                            if(result != null && !result.equals("ok")) {
                                Toast.makeText(activity.context, activity.getResources().getString(R.string.txt_failure), Toast.LENGTH_LONG).show();
                            }
                        } else if(param.equals("CLICK")) {
                            LocMngActivity.showAddEntryDialog(activity);
                        }
                    } else if(command.equals("CMD_DIALOG_MARKER")) {
                        Bundle markerArgs = new Bundle();
                        // The id arrives as a string and is parsed into the int "proc_id"; a
                        // missing or non-numeric id throws NumberFormatException.
                        markerArgs.putInt("proc_id", Integer.parseInt(extras.getString("id")));
                        activity.showDialog(LocMngActivity.DIALOG_ITEM_MENU, markerArgs);
                    } else if(command.equals("CMD_DIALOG_DISTANCE_MARKER")) {
                        Bundle distanceArgs = new Bundle();
                        distanceArgs.putString("plane", extras.getString("plane"));
                        // The same parsing applies to "index", with "plane" passed through
                        // unchanged.
                        distanceArgs.putInt("index", Integer.parseInt(extras.getString("index")));
                        activity.showDialog(LocMngActivity.DIALOG_POINT_ACTION, distanceArgs);
                    } else if(command.equals("CMD_DIALOG_EXT_MODE")) {
                        Bundle extModeArgs = new Bundle();
                        // The mode selection dialog is given an empty Bundle.
                        activity.showDialog(LocMngActivity.DIALOG_EXT_MODE_SELECT, extModeArgs);
                    } else if(command.equals("CMD_LONG_TAP")) {
                        LocMngActivity.showAddEntryDialog(activity);
                    } else if(command.equals("CMD_LOC_RES")) {
                        Logger.init();
                        // In network mode the service is stopped after each result and tracking is
                        // marked inactive, so the next toggle click starts it again.
                        if(LocMngFlags.useNetwork) {
                            activity.stopLocationService();
                            activity.trackingActive = false;
                        }

                        // This branch compares with uppercase "OK", while the others use lowercase
                        // "ok"; a missing result counts as success.
                        if(result != null && !result.equals("OK")) {
                            activity.handler.post(new ShowUpdateFailureToast(this));
                        } else {
                            // Every location field is copied from the broadcast under the same
                            // key, with "time" set to the receive time in milliseconds and "name"
                            // set to a fixed label.
                            HashMap location = new HashMap();
                            location.put("entry", "_self");
                            location.put("name", "自分");
                            location.put("time", String.valueOf(System.currentTimeMillis()));
                            location.put("gps_time", extras.getString("gps_time"));
                            location.put("provider", extras.getString("provider"));
                            location.put("latitude", extras.getString("latitude"));
                            location.put("longitude", extras.getString("longitude"));
                            location.put("accuracy", extras.getString("accuracy"));
                            location.put("altitude", extras.getString("altitude"));
                            location.put("speed", extras.getString("speed"));
                            location.put("bearing", extras.getString("bearing"));
                            location.put("message", extras.getString("message"));
                            location.put("status", extras.getString("status"));
                            location.put("req_snd_time", extras.getString("req_snd_time"));
                            location.put("req_rcv_time", extras.getString("req_rcv_time"));
                            location.put("res_snd_time", extras.getString("res_snd_time"));
                            location.put("res_rcv_time", extras.getString("res_rcv_time"));
                            location.put("gps_req_time", extras.getString("gps_req_time"));
                            location.put("gps_res_time", extras.getString("gps_res_time"));
                            
                            if(LocMngFlags.useNetwork) {
                                LocationProvider.saveLocationHistory(activity.context, location);
                                // The "_self" entry is looked up by its account and its display
                                // flag is set to "enable".
                                int selfId = LocationProvider.getIdByAccount(activity.context, "_self");
                                LocationProvider.updateAccountDisplay(activity.context, selfId, "enable");
                                String curDate = activity.getCurDate();
                                // Only today's date or "none" is kept; any other date falls back to "none"
                                if(!curDate.equals(AppUtil.currentDate()) && !curDate.equals("none")) {
                                    curDate = "none";
                                }

                                activity.saveCurrentEntry("_self", curDate);
                                // selectedEntryId is reset to -1 before the overlays are rebuilt
                                // and the map shows "_self".
                                LocMngActivity.selectedEntryId = -1;
                                activity.initEntryOverlays();
                                LocMngActivity.showEntryOnMap(activity, "_self", curDate);
                            } else {
                                // Without network mode nothing is stored; the point goes straight
                                // onto the local marker overlay, and latitude and longitude must
                                // be present and numeric or parseDouble throws.
                                String latitude = extras.getString("latitude");
                                String longitude = extras.getString("longitude");
                                double latitudeDeg = Double.parseDouble(latitude);
                                double longitudeDeg = Double.parseDouble(longitude);
                                // Degrees are scaled to microdegrees and truncated toward zero, so
                                // 35.6812369 becomes 35681236.
                                GeoPoint point = new GeoPoint(((int)(latitudeDeg * 1000000)), ((int)(longitudeDeg * 1000000)));
                                List overlays = activity.mapView.getOverlays();
                                PropertyOverlayItem item = new PropertyOverlayItem(point, location);
                                // The bearing is drawn unless the "marker_direction" setting is
                                // "disable".
                                boolean showBearing = !LocationProvider.getSetting(activity.context, "marker_direction").equals("disable");
                                // The overlay under localOverlayKey is created once and registered
                                // in both overlayMap and the map's overlay list; later results go
                                // to replaceFirstItem instead.
                                MarkerOverlay overlay = activity.overlayMap.get(activity.localOverlayKey);
                                if(overlay == null) {
                                    overlay = new MarkerOverlay(activity.context, activity.mapView, activity.localOverlayKey, activity.getCurDate(), activity.getResources().getDrawable(R.drawable.marker_old), activity.overlayListener);
                                    overlay.addItem(item);
                                    // setBearingEnabled is called only when the overlay is
                                    // created, so a later change of the setting does not reach an
                                    // existing overlay.
                                    overlay.setBearingEnabled(showBearing);
                                    activity.overlayMap.put(activity.localOverlayKey, overlay);
                                    overlays.add(overlay);
                                } else {
                                    overlay.replaceFirstItem(item);
                                }

                                // The map is redrawn with the new marker, and then the view
                                // animates to the point.
                                activity.mapView.invalidate();
                                Logger.init();
                                activity.mapView.getController().animateTo(point);
                            }
                        }
                    } else if(command.equals("CMD_PING_RES")) {
                        Logger.init();
                    }
                }
            }
        }
    }
}
