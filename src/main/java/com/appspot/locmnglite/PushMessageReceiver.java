package com.appspot.locmnglite;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.appspot.logging.Logger;

import java.util.HashMap;

/**
 * Receives the PROC_MESSAGE broadcasts of GCMIntentService. A location request is passed to
 * LocationService, which answers the asker. A location response is saved as the friend's history
 * row, and every other message is shown as a notification that opens LocMngActivity with the
 * extras its onResume reads. In the "repeat" notification mode the broadcast is delivered again
 * every notification interval, with "repeat" set, while its notification is still showing.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * notification channel used on SDK 26 and later
	 */
	private static final String CHANNEL_ID = "locmng";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		final String cmd = extras.getString("cmd");
		final String from = extras.getString("from");
		final boolean repeat = extras.getBoolean("repeat");
		if (LocMngActivity.debugEnabled) {
			Logger.logError("PushMessageReceiver", "cmd: " + cmd + " from: " + from);
		}

		if ("PROC_LOCATIONREQ_CMD".equals(cmd)) {
			// LocationService takes the position and sends location_res to the asker
			final Intent request = new Intent(context, LocationService.class);
			request.putExtra("CMD", "REMOTE_REQ");
			request.putExtra("to", from);
			request.putExtra("req_snd_time", extras.getString("req_snd_time"));
			request.putExtra("req_rcv_time", extras.getString("req_rcv_time"));
			context.startService(request);
			return;
		}

		// location and message pushes carry XML; a server information may be plain text
		final String msg = extras.getString("msg");
		HashMap map = msg != null && msg.startsWith("<") ? AppUtil.parseXml(msg) : null;
		if (map == null) {
			map = new HashMap();
		}
		final String message = map.get("message") != null ? (String) map.get("message") : msg;
		String sndTime = (String) map.get("time");
		if (sndTime == null) {
			sndTime = extras.getString("req_snd_time");
		}
		try {
			Long.parseLong(sndTime);
		} catch (NumberFormatException e) {
			sndTime = String.valueOf(System.currentTimeMillis());
		}
		String name = LocationProvider.getNameByAccount(context, from);
		if (name == null) {
			name = from;
		}

		final Intent open = new Intent(context, LocMngActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		String id;
		String title;
		String text = name + ": " + message;
		if ("PROC_LOCATIONRES_CMD".equals(cmd)) {
			if (!repeat) {
				map.put("entry", from);
				map.put("name", name);
				map.put("req_snd_time", extras.getString("req_snd_time"));
				map.put("req_rcv_time", extras.getString("req_rcv_time"));
				map.put("res_snd_time", extras.getString("res_snd_time"));
				map.put("res_rcv_time", extras.getString("res_rcv_time"));
				LocationProvider.saveLocationHistory(context, map);
			}
			id = "location_res:" + from;
			title = context.getResources().getString(R.string.txt_find_loc);
			text = name;
			open.putExtra("CMD", "CMD_RECV_MSG");
			open.putExtra("from", from);
		} else if ("PROC_MESSAGE_IND_CMD".equals(cmd)) {
			final String invitation = (String) map.get("invitation");
			id = from + ":" + sndTime;
			open.putExtra("id", id);
			open.putExtra("message", message);
			open.putExtra("snd_time", sndTime);
			if (invitation != null) {
				// the invitation carries the inviter's account to register
				title = context.getResources().getString(R.string.txt_invitation);
				open.putExtra("CMD", "CMD_RECV_INVITATION");
				open.putExtra("from", invitation);
			} else {
				title = context.getResources().getString(R.string.txt_message);
				open.putExtra("CMD", "CMD_RECV_MESSAGE");
				open.putExtra("from", from);
				final String latitude = (String) map.get("latitude");
				final String longitude = (String) map.get("longitude");
				if (latitude != null && longitude != null) {
					// the sender's position is kept as its history row, shown with the message
					open.putExtra("latitude", latitude);
					open.putExtra("longitude", longitude);
					if (!repeat) {
						map.put("entry", from);
						map.put("name", name);
						LocationProvider.saveLocationHistory(context, map);
					}
				}
			}
		} else if ("PROC_INFORMATIONIND_CMD".equals(cmd)) {
			id = "information_ind:" + sndTime;
			title = context.getResources().getString(R.string.txt_info_from_server);
			text = message;
			open.putExtra("CMD", "CMD_RECV_INFO");
			open.putExtra("id", id);
			open.putExtra("message", message);
			open.putExtra("snd_time", sndTime);
		} else {
			return;
		}

		final int notificationId = id.hashCode();
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (repeat && !isShowing(manager, notificationId)) {
			// opened or cleared since the last alert
			return;
		}
		final int flags = PendingIntent.FLAG_UPDATE_CURRENT
			| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getApplicationInfo().loadLabel(context.getPackageManager()),
				NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon)
			.setContentTitle(title)
			.setContentText(text)
			.setTicker(title)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setDefaults(AppUtil.isSilentMode(context) ? 0 : Notification.DEFAULT_ALL)
			.setContentIntent(PendingIntent.getActivity(context, notificationId, open, flags));
		manager.notify(notificationId, builder.build());

		if (LocationProvider.getSetting(context, "notification_mode").equals("repeat")) {
			int minutes;
			try {
				minutes = Integer.parseInt(AppUtil.getNotificationInterval(context));
			} catch (NumberFormatException e) {
				minutes = 5;
			}
			final Intent again = new Intent(intent);
			again.setPackage(context.getPackageName());
			again.putExtra("repeat", true);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + minutes * 60000L,
				PendingIntent.getBroadcast(context, notificationId, again, flags));
		}
	}

	/**
	 * Whether the notification is still showing; unknown before SDK 23, taken as not showing.
	 */
	private static boolean isShowing(final NotificationManager manager, final int notificationId) {
		if (Build.VERSION.SDK_INT >= 23) {
			for (StatusBarNotification notification : manager.getActiveNotifications()) {
				if (notification.getId() == notificationId) {
					return true;
				}
			}
		}
		return false;
	}
}
