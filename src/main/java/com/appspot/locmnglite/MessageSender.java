/*
 * Sends requests to the server and reports the outcome as a broadcast. sendRequest turns the
 * bundle's extras into name-value parameters for DeviceRegistrar.sendMessage. When a reply action
 * is given, it broadcasts either success or a title and a message picked by matching the response
 * body against known error texts. onReceive takes incoming intents and hands their extras, with
 * the receiver and context, to a SendMessageTask on a new thread.
 */
package com.appspot.locmnglite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MessageSender extends BroadcastReceiver {

	// Posts the bundle's parameters and broadcasts the result to the action named by "resp"
	static void sendRequest(Context context, Bundle bundle) {
		// Only bundles whose CMD is SEND_C2DM_REQ are handled; any other CMD is ignored.
		if (bundle != null && bundle.getString("CMD").equals("SEND_C2DM_REQ")) {
			List params = new ArrayList();
			for (String key : bundle.keySet()) {
				String value = bundle.getString(key);
				// The routing keys resp_class, resp and CMD are kept out of the posted form; every
				// other extra becomes a parameter.
				if (!key.equals("resp_class") && !key.equals("resp") && !key.equals("CMD")) {
					params.add(new BasicNameValuePair(key, value));
				}
			}
			HttpResponse response = DeviceRegistrar.sendMessage(context, params);
			// Without a resp action nothing is broadcast, and the GCM step below is skipped as
			// well.
			if (bundle.getString("resp") != null) {
				Intent resultIntent = new Intent(bundle.getString("resp"));
				resultIntent.putExtra("CMD", "SEND_C2DM_RES");
				// Only an HTTP 200 status counts as success; a null response goes to the failure
				// branch with the generic system error message.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					resultIntent.putExtra("RET", "ok");
				} else {
					String title = context.getResources().getString(R.string.txt_send_request) + " "
							+ context.getResources().getString(R.string.txt_failure);
					String systemError = context.getResources().getString(R.string.txt_system_error);
					String message = systemError;
					if (response != null) {
						HttpEntity entity = response.getEntity();
						String body = "error";
						try {
							body = EntityUtils.toString(entity);
						} catch (IOException e) {
							// the body stays "error"
						}
						// The body is tried against four patterns in this order, and the first
						// match picks the message; a body that matches none, including the
						// fallback text error, gets the system error. For example a body ending in
						// ( exceed max_request: 5 ) puts 5 into the message.
						Matcher notTrusted = Pattern.compile(".*\\( *(.*) not trusted by (.*): *(.*) *\\)").matcher(body);
						Matcher noRegistration = Pattern.compile(".*\\( *no registration for *(.*) *\\)").matcher(body);
						Matcher exceedMax = Pattern.compile(".*\\( *exceed max_request: *([0-9]*) *\\)").matcher(body);
						Matcher notRegistered = Pattern.compile(".*\\( *not registered *\\)").matcher(body);
						if (notTrusted.find()) {
							// Group 2 is the account in the reply, shown by its stored name; group
							// 3 picks the action text, location or message, with unknown for
							// anything else.
							String name = LocationProvider.getNameByAccount(context, notTrusted.group(2));
							String action = notTrusted.group(3).equals("location")
									? context.getResources().getString(R.string.txt_find_loc)
									: notTrusted.group(3).equals("message")
									? context.getResources().getString(R.string.txt_send_message) : "unknown";
							message = name + "\u3055\u3093\u306f\u3001\u3042\u306a\u305f\u306b" + action
									+ "\u3092\u8a31\u53ef\u3057\u3066\u3044\u307e\u305b\u3093";
						} else if (noRegistration.find()) {
							message = noRegistration.group(1)
									+ "\u3055\u3093\u306f\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u3044\u307e\u305b\u3093\u3002";
						} else if (exceedMax.find()) {
							message = "\u4eca\u65e5\u306e\u6700\u5927\u30ea\u30af\u30a8\u30b9\u30c8\u6570("
									+ exceedMax.group(1) + ")\u3092\u8d8a\u3048\u307e\u3057\u305f\u3002";
						} else if (notRegistered.find()) {
							message = "\u3042\u306a\u305f\u306fLogin\u3057\u3066\u3044\u307e\u305b\u3093\u3002Login\u3057\u76f4\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
						} else {
							message = systemError;
						}
					}
					resultIntent.putExtra("RET", "ng");
					resultIntent.putExtra("title", title);
					resultIntent.putExtra("message", message);
				}
				// The reply goes to the action named by resp with CMD SEND_C2DM_RES, so the sender
				// can tell it apart from a request.
				context.sendBroadcast(resultIntent);
				// Registers with GCM while the gcm setting is still "none" and a device id and account are stored
				if (LocationProvider.getSetting(context, "gcm").equals("none")) {
					String regId = LocationProvider.getSetting(context, "devregid");
					String account = LocationProvider.getSetting(context, "my_account");
					if (!regId.equals("none") && !account.equals("none")) {
						LocationProvider.putSetting(context, "my_account", account);
						GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
					}
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent messageIntent) {
		Bundle extras = messageIntent.getExtras();
		// The network work runs off the receiver's thread; the extras are passed on as they
		// arrived.
		Thread sendTask = new Thread(new SendMessageTask(this, context, extras));
		sendTask.start();
	}

}
