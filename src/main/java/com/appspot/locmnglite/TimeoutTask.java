package com.appspot.locmnglite;

import android.content.Intent;

import java.util.TimerTask;

/**
 * Timer task that, when the wait ends, asks LocationService to send a LOC_RES reply marked
 * TIMEOUT.
 */
final class TimeoutTask extends TimerTask {
	/**
	 * instance of LocationService
	 */
	final LocationService service;
	
	/**
	 * constructor of runnable
	 * @param service Instance of LocationService
	 */
	TimeoutTask(final LocationService service) {
		this.service = service;
	}
	
	/**
	 * runnable for timer
	 */
	@Override
	public final void run() {
	    // ask the service to send the timeout response
	    Intent locIntent = new Intent(service, LocationService.class);
	    String cmd = "LOC_RES";
	    locIntent.putExtra("CMD", cmd);
	    // With no fix from either provider, the best last known location is kept instead.
	    if (service.gpsLocation == null && service.networkLocation == null) {
	    	service.oldLocation = service.getBestLastKnownLocation();
	    }
	    // The time is stamped whether or not a fix exists.
	    service.oldLocationTime = System.currentTimeMillis();
	    String ret = "TIMEOUT";
	    locIntent.putExtra("RET", ret);
	    service.startService(locIntent);
	}
}
