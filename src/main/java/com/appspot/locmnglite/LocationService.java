package com.appspot.locmnglite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;

import com.appspot.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Takes the device position for the app and for friends who ask for it. Each start command's
 * extras are handled in turn on a worker thread, which also receives the location updates:
 * "LOCAL_REQ" answers with a CMD_LOC_RES broadcast to the activity, "REMOTE_REQ" answers the
 * account in "to" with a location_res message, "LOC_RES" is the timeout sent by TimeoutTask and
 * "LOCAL_STOP_REQ" ends the activity's request.
 */
public class LocationService extends Service implements LocationListener {

	/**
	 * time in milliseconds to wait for a fix before the best last known location is used
	 */
	static final long LOCATION_TIMEOUT = 60000;

	/**
	 * latest fix from the GPS provider during the current request
	 */
	Location gpsLocation;

	/**
	 * latest fix from the network provider during the current request
	 */
	Location networkLocation;

	/**
	 * last known location kept by TimeoutTask when no provider gave a fix
	 */
	Location oldLocation;

	/**
	 * time the request timed out, in milliseconds
	 */
	long oldLocationTime;

	/**
	 * instance of LocationManager
	 */
	private LocationManager locationManager;

	/**
	 * worker thread handling the commands and the location updates
	 */
	private HandlerThread thread;

	/**
	 * handler on the worker thread
	 */
	private ServiceMessageHandler handler;

	/**
	 * timer for the request timeout
	 */
	private Timer timer;

	/**
	 * pending timeout, or null
	 */
	private TimeoutTask timeoutTask;

	/**
	 * true while the activity waits for its position
	 */
	private boolean localPending = false;

	/**
	 * extras of the remote requests still to be answered
	 */
	private final List remoteRequests = new ArrayList();

	/**
	 * time the location updates were requested, in milliseconds
	 */
	private long gpsReqTime;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		timer = new Timer(true);
		thread = new HandlerThread("LocationService");
		thread.start();
		handler = new ServiceMessageHandler(this, thread.getLooper());
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// each command's extras go to handleBundle on the worker thread, in order of arrival
		if (intent != null && intent.getExtras() != null) {
			handler.sendMessage(handler.obtainMessage(0, intent.getExtras()));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		timer.cancel();
		thread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * Handles the extras of one start command; runs on the worker thread.
	 * @param service instance of LocationService
	 * @param bundle extras with the command in "CMD"
	 */
	static void handleBundle(final LocationService service, final Bundle bundle) {
		final String cmd = bundle.getString("CMD");
		if (LocMngActivity.debugEnabled) {
			Logger.logError("LocationService", "CMD: " + cmd);
		}
		if ("LOCAL_REQ".equals(cmd)) {
			service.localPending = true;
			service.startUpdates();
		} else if ("REMOTE_REQ".equals(cmd)) {
			service.remoteRequests.add(bundle);
			service.startUpdates();
		} else if ("LOC_RES".equals(cmd)) {
			// timeout: answer with a fix of this request if any, else with the last known one
			Location location = service.gpsLocation != null ? service.gpsLocation
				: service.networkLocation != null ? service.networkLocation : service.oldLocation;
			service.answer(location, "timeout", service.oldLocationTime);
			service.localPending = false;
			service.stop();
		} else if ("LOCAL_STOP_REQ".equals(cmd)) {
			service.localPending = false;
			if (service.remoteRequests.isEmpty()) {
				service.stop();
			}
		}
	}

	/**
	 * Asks the enabled providers for updates on the worker thread and starts the timeout, unless
	 * a request is already running. With no provider available the timeout runs at once.
	 */
	private void startUpdates() {
		if (timeoutTask != null) {
			return;
		}
		gpsLocation = null;
		networkLocation = null;
		oldLocation = null;
		gpsReqTime = System.currentTimeMillis();
		boolean requested = false;
		for (Object provider : enabledProviders()) {
			requested |= requestUpdates((String) provider);
		}
		timeoutTask = new TimeoutTask(this);
		timer.schedule(timeoutTask, requested ? LOCATION_TIMEOUT : 0);
	}

	private boolean requestUpdates(final String provider) {
		try {
			locationManager.requestLocationUpdates(provider, 0, 0, this, thread.getLooper());
			return true;
		} catch (IllegalArgumentException e) {
			// no such provider on this device
		} catch (SecurityException e) {
			// location permission missing
		}
		return false;
	}

	/**
	 * Removes the updates and the timeout, and stops the service.
	 */
	private void stop() {
		locationManager.removeUpdates(this);
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		stopSelf();
	}

	/**
	 * The providers that LocMngFlags enables, GPS first.
	 */
	private static List enabledProviders() {
		final List providers = new ArrayList();
		if (LocMngFlags.useGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (LocMngFlags.useNetwork) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	/**
	 * Gets the most recent last known location of the enabled providers.
	 * @return the location, or null if no provider knows one
	 */
	Location getBestLastKnownLocation() {
		Location best = null;
		for (Object provider : enabledProviders()) {
			try {
				final Location location = locationManager.getLastKnownLocation((String) provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (IllegalArgumentException e) {
				// no such provider
			} catch (SecurityException e) {
				// location permission missing
			}
		}
		return best;
	}

	/**
	 * Answers the waiting activity with a CMD_LOC_RES broadcast and every waiting friend with a
	 * location_res message. A null location is answered as a failure.
	 * @param location fix to send, or null
	 * @param status status sent with a fix
	 * @param gpsResTime time the fix was taken or the request timed out
	 */
	private void answer(final Location location, final String status, final long gpsResTime) {
		final Bundle fix = new Bundle();
		final String none = "none";
		fix.putString("gps_time", location != null ? String.valueOf(location.getTime()) : none);
		fix.putString("provider", location != null ? location.getProvider() : none);
		fix.putString("latitude", location != null ? String.valueOf(location.getLatitude()) : none);
		fix.putString("longitude", location != null ? String.valueOf(location.getLongitude()) : none);
		fix.putString("accuracy", location != null && location.hasAccuracy() ? String.valueOf(location.getAccuracy()) : none);
		fix.putString("altitude", location != null && location.hasAltitude() ? String.valueOf(location.getAltitude()) : none);
		fix.putString("speed", location != null && location.hasSpeed() ? String.valueOf(location.getSpeed()) : none);
		fix.putString("bearing", location != null && location.hasBearing() ? String.valueOf(location.getBearing()) : none);
		fix.putString("status", location != null ? status : "ng");
		fix.putString("gps_req_time", String.valueOf(gpsReqTime));
		fix.putString("gps_res_time", String.valueOf(gpsResTime));

		if (localPending) {
			final Intent intent = new Intent("com.appspot.locmnglite.UPDATE_UI");
			intent.setPackage(getPackageName());
			intent.putExtras(fix);
			intent.putExtra("CMD", "CMD_LOC_RES");
			intent.putExtra("RET", location != null ? "OK" : "NG");
			sendBroadcast(intent);
		}

		final String myAccount = LocationProvider.getSetting(this, "my_account");
		for (Object request : remoteRequests) {
			final Bundle req = (Bundle) request;
			final Intent intent = new Intent("com.appspot.locmnglite.intent.action.SEND_MESSAGE");
			intent.setPackage(getPackageName());
			intent.putExtra("CMD", "SEND_C2DM_REQ");
			intent.putExtra("cmd", "location_res");
			intent.putExtra("to", req.getString("to"));
			intent.putExtra("devregid", LocationProvider.getSetting(this, "devregid"));
			intent.putExtra("req_snd_time", req.getString("req_snd_time"));
			intent.putExtra("req_rcv_time", req.getString("req_rcv_time"));
			intent.putExtra("res_snd_time", String.valueOf(System.currentTimeMillis()));
			intent.putExtra("msg", AppUtil.buildLocationXml(myAccount, fix.getString("gps_time"),
				fix.getString("provider"), fix.getString("gps_req_time"), fix.getString("gps_res_time"),
				fix.getString("status"), fix.getString("latitude"), fix.getString("longitude"),
				fix.getString("accuracy"), fix.getString("altitude"), fix.getString("speed"),
				fix.getString("bearing"), none));
			sendBroadcast(intent);
		}
		remoteRequests.clear();
	}

	@Override
	public void onLocationChanged(final Location location) {
		if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			gpsLocation = location;
		} else {
			networkLocation = location;
		}
		answer(location, "ok", System.currentTimeMillis());
		// In network mode a request covers one fix; otherwise the activity keeps tracking until
		// it sends LOCAL_STOP_REQ.
		if (LocMngFlags.useNetwork || !localPending) {
			localPending = false;
			stop();
		} else if (timeoutTask != null) {
			timeoutTask.cancel();
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}
}
