/*
 * Receives GCM callbacks and turns them into broadcasts for the rest of the app. Registration
 * reads the location-allowed and message-allowed account lists, hands them with the new id to
 * DeviceRegistrar, and on success stores the id under the "devregid" setting. Unregistration
 * resets stored settings. Incoming messages are normalised into one PROC_MESSAGE intent whose
 * "cmd" extra tells receivers which command arrived. UI updates travel as UPDATE_UI broadcasts
 * carrying CMD and RET extras.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appspot.logging.Logger;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final Boolean DEBUG = false;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected final void onDeletedMessages() {
		if (DEBUG) {
			Logger.logError(tag, "Received deleted messages notification");
		}
	}

	@Override
	protected final boolean onRecoverableError(Context context, String errorId) {
		if (DEBUG) {
			Logger.logError(tag, "Received recoverable error: " + errorId);
		}
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public final void onError(Context context, String errorId) {
		if (DEBUG) {
			Logger.logError(tag, "Received error: " + errorId);
		}
		// This broadcast carries no CMD or RET extras, unlike the register and unregister results.
		context.sendBroadcast(new Intent("com.appspot.locmnglite.UPDATE_UI"));
	}

	/**
	 * Static, so it is already set when the methods declared above it use it.
	 */
	private static final String tag = "GCMBaseIntentService";

	@Override
	protected final void onRegistered(Context context, String regId) {
		if (DEBUG) {
			Logger.logError(tag, "Device registered: regId = " + regId);
		}
		// Both lists are read before registering so that DeviceRegistrar receives the current
		// permissions together with the new id.
		List friendList = LocationProvider.getLocationAllowedAccounts(context);
		List msgList = LocationProvider.getMessageAllowedAccountNames(context);
		Intent intent = new Intent("com.appspot.locmnglite.UPDATE_UI");
		intent.putExtra("CMD", "REGISTER_RES");
		int ret = DeviceRegistrar.register(context, regId, friendList, msgList);
		// 1: no broadcast, 0: ok, others: ng
		if (ret == 1) {
			return;
		} else if (ret == 0) {
			// The id is persisted only when registration succeeded, so "devregid" keeps its old
			// value after a failure.
			LocationProvider.putSetting(context, "devregid", regId);
			intent.putExtra("RET", "ok");
		} else {
			intent.putExtra("RET", "ng");
		}
		context.sendBroadcast(intent);
	}

	@Override
	protected final void onUnregistered(Context context, String regId) {
		if (DEBUG) {
			Logger.logError(tag, "Device unregistered");
		}
		DeviceRegistrar.unregister(context, regId);
		// Both settings are reset to the string "none", not removed, so readers see "none" rather
		// than null.
		LocationProvider.putSetting(context, "devregid", "none");
		LocationProvider.putSetting(context, "my_account", "none");
		Intent intent = new Intent("com.appspot.locmnglite.UPDATE_UI");
		intent.putExtra("CMD", "UNREGISTER_RES");
		intent.putExtra("RET", "ok");
		context.sendBroadcast(intent);
	}

	@Override
	protected final void onMessage(Intent msgIntent) {
		if (DEBUG) {
			Logger.logError(tag, "onMessage");
		}
		Bundle bundle = msgIntent.getExtras();
		// A message with no extras is dropped without any broadcast.
		if (bundle == null) {
			return;
		}
		String cmd = (String) bundle.get("cmd");
		String from = (String) bundle.get("from");
		String org_from = (String) bundle.get("org_from");
		String msg = (String) bundle.get("msg");
		String req_snd_time = (String) bundle.get("req_snd_time");
		String req_rcv_time;
		String res_snd_time = (String) bundle.get("res_snd_time");
		String nowStr = String.valueOf(System.currentTimeMillis());
		// Each missing field is replaced by "none" below, so receivers always find every extra as
		// a non-null string and an absent cmd matches no branch.
		if (cmd == null) {
			cmd = "none";
		}
		if (cmd.equals("location_req")) {
			// For a location request the receive time is stamped here on this device; for other
			// commands the value sent by the peer is passed on as-is.
			req_rcv_time = String.valueOf(System.currentTimeMillis());
		} else {
			req_rcv_time = (String) bundle.get("req_rcv_time");
		}
		if (from == null) {
			from = "none";
		}
		if (org_from == null) {
			org_from = "none";
		}
		if (msg == null) {
			msg = "none";
		}
		if (req_snd_time == null) {
			req_snd_time = "none";
		}
		if (req_rcv_time == null) {
			req_rcv_time = "none";
		}
		if (res_snd_time == null) {
			res_snd_time = "none";
		}
		Intent intent = new Intent("com.appspot.locmnglite.intent.action.PROC_MESSAGE");
		// Limiting the broadcast to this app's package keeps the message fields from reaching
		// receivers in other apps.
		intent.setPackage(getPackageName());
		intent.putExtra("from", from);
		intent.putExtra("org_from", org_from);
		intent.putExtra("msg", msg);
		intent.putExtra("req_snd_time", req_snd_time);
		intent.putExtra("req_rcv_time", req_rcv_time);
		intent.putExtra("res_snd_time", res_snd_time);
		if (cmd.equals("location_req")) {
			intent.putExtra("cmd", "PROC_LOCATIONREQ_CMD");
			sendBroadcast(intent);
		} else if (cmd.equals("location_res")) {
			intent.putExtra("cmd", "PROC_LOCATIONRES_CMD");
			// Only location responses get a local receive time, so a receiver can compare it with
			// the send and receive times that travelled with the request.
			intent.putExtra("res_rcv_time", nowStr);
			sendBroadcast(intent);
		} else if (cmd.equals("information_ind")) {
			intent.putExtra("cmd", "PROC_INFORMATIONIND_CMD");
			sendBroadcast(intent);
		} else if (cmd.equals("message_ind")) {
			intent.putExtra("cmd", "PROC_MESSAGE_IND_CMD");
			sendBroadcast(intent);
		}
	}
}
