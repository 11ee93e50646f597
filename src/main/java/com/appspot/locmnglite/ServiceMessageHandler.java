package com.appspot.locmnglite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that passes each message's Bundle to LocationService.handleBundle.
 */
final class ServiceMessageHandler extends Handler {
  	/**
	 * LocationService instance
	 */
	final LocationService service;

	/**
	 * constructor
	 * 
	 * @param service
	 *            Instance of LocationService
	 * @param looper
	 *            Instance of Looper from LocationService
	 */
	ServiceMessageHandler(final LocationService service, final Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// msg.obj must be a Bundle, or the cast throws. Work runs on the looper given to the
		// constructor.
		Bundle bundle = (Bundle) msg.obj;
		LocationService.handleBundle(this.service, bundle);
	}

}
