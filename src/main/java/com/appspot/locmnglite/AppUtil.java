/*
 * Static helpers shared across the app: marker and direction icons centered on the origin, date
 * and time strings, the app's version name, building and flattening the XML message payloads,
 * decoding permission flags from a status string, and reading notification and registration
 * settings. The two builders write a message root with one child element per field through
 * writeTag, and parseXml turns such a document back into a tag-to-text map in document order.
 * Every drawable returned passes through centerBounds, so its bounds run from minus half to plus
 * half of its size. The class holds no fields, so no call depends on an earlier one.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

final class AppUtil {

	static Drawable getMarkerDrawable(final Context context, final int status) {
		// Status values other than 0, 1 and 2 keep this old-marker default because the switch has
		// no default branch.
		Drawable drawable = centerBounds(context.getResources().getDrawable(R.drawable.marker_old));
		switch (status) {
			// 現在のマーカー
			case 0:
				drawable = centerBounds(context.getResources().getDrawable(R.drawable.marker_cur));
				break;
				
			// 過去のマーカー
			case 1:
				drawable = centerBounds(context.getResources().getDrawable(R.drawable.marker_old));
				break;
				
			// 編集中のマーカー
			case 2:
				drawable = centerBounds(context.getResources().getDrawable(R.drawable.marker_edit));
				break;
		}
		return drawable;
	}
	
	/**
	 * Rotates the direction arrow by the bearing and scales it by 1.5; status 0 uses the current
	 * arrow, and any other status, including 2, uses the old one.
	 */
	static Drawable getDirectionDrawable(final Context context, final String degree, final int status) {
		Drawable drawable;
		try {
			// A degree that does not parse, such as null or an empty string, throws and drops to
			// the catch, as does a resource that is not a BitmapDrawable; the catch returns the
			// plain marker instead of an arrow.
			final float fDegree = Float.parseFloat(degree);
			Drawable resDrawable = centerBounds(context.getResources().getDrawable(R.drawable.dir_old));
			switch (status) {
				// 現在のマーカー
				case 0:
					resDrawable = centerBounds(context.getResources().getDrawable(R.drawable.dir_cur));
					break;
					
				// 過去のマーカー
				case 1:
					resDrawable = centerBounds(context.getResources().getDrawable(R.drawable.dir_old));
					break;
			}
			
			// 向きに従って画像を回転させる
			final Bitmap origBitmap = ((BitmapDrawable)resDrawable).getBitmap();
			final Matrix matrix = new Matrix();
			// Rotation is applied before scaling, and createBitmap sizes the result to the
			// transformed bounds, so a 90 degree turn of a 20 by 30 image gives about 45 by 30.
			matrix.postRotate(fDegree);
			matrix.postScale(1.5f, 1.5f);
			final Bitmap bitmap = Bitmap.createBitmap(origBitmap, 0, 0,
				origBitmap.getWidth(), origBitmap.getHeight(), matrix, true);
			drawable = new BitmapDrawable(bitmap);
		} catch (Exception e) {
			drawable = getMarkerDrawable(context, status);
		}
		
		// The BitmapDrawable built above has no bounds yet, which is why the result is centered
		// again here.
		return centerBounds(drawable);
	}
	
	private static Drawable centerBounds(final Drawable drawable) {
		// Integer division truncates toward zero: an intrinsic width of 45 gives left -22 and
		// right 22, one pixel narrower than the image. The same drawable is changed and returned.
		drawable.setBounds((drawable.getIntrinsicWidth() / -2),
			(drawable.getIntrinsicHeight() / -2),
			(drawable.getIntrinsicWidth() / 2),
			(drawable.getIntrinsicHeight() / 2));
		return drawable;
	}
	
	static String currentDate() {
		final DecimalFormat format = new DecimalFormat("00");
		final Calendar now = Calendar.getInstance();
		final int year = now.get(java.util.Calendar.YEAR);
		// Calendar.MONTH is zero-based, so index 2 becomes 3 and prints as 03.
		final int month = now.get(Calendar.MONTH) + 1;
		final int date = now.get(Calendar.DATE);
		
		return year + "-" + format.format(month) + "-" + format.format(date);
	}
	
	/**
	 * Formats the local time of day of an epoch-millisecond value as
	 * hours-minutes-seconds-milliseconds, so 9:05:07.042 becomes 09-05-07-042; the date part is
	 * dropped.
	 */
	static String formatTime(final long mills) {
		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(mills);
		final DecimalFormat twoDigits = new DecimalFormat("00");
		final DecimalFormat threeDigits = new DecimalFormat("000");

		final int hourOfDay = now.get(java.util.Calendar.HOUR_OF_DAY);
		final int minute = now.get(Calendar.MINUTE);
		final int second = now.get(Calendar.SECOND);
		final int milliSecond = now.get(Calendar.MILLISECOND);
		
		return twoDigits.format(hourOfDay) + "-" + twoDigits.format(minute)
			+ "-" + twoDigits.format(second) + "-" + threeDigits.format(milliSecond);
	}
	
	/**
	 * Reads the versionName of this app's own package and returns null if the lookup fails;
	 * GET_ACTIVITIES only adds activity data that is not read here.
	 */
	static String getAppVersion(final Context context) {
		PackageInfo packageInfo = null;
		final PackageManager packageManager = context.getPackageManager();
		String versionName = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Builds a message document: from and time always, then the location block only when both
	 * latitude and longitude are given, then the message text and an optional invitation.
	 */
	static String buildMessageXml(final String fromAddress, final String message, final String latitude,
		final String longitude, final String invitation) {
		final XmlSerializer serializer = Xml.newSerializer();
		final StringWriter writer = new StringWriter();
		// One timestamp is taken so time and gps_time carry exactly the same value.
		final String time = String.valueOf(System.currentTimeMillis());
		
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "message");

			writeTag(serializer, "from", fromAddress);
			writeTag(serializer, "time", time);
			
			if ((latitude != null) && (longitude != null)) {
				writeTag(serializer, "gps_time", time);
				writeTag(serializer, "latitude", latitude);
				writeTag(serializer, "longitude", longitude);
				// Location sent with a message is marked with provider msg and status ok rather
				// than a real provider.
				writeTag(serializer, "provider", "msg");
				writeTag(serializer, "status", "ok");
			}
			
			// The text goes into a child element also named message inside the root; parseXml
			// returns it under the key message.
			writeTag(serializer, "message", message);
			
			if (invitation != null) {
				writeTag(serializer, "invitation", invitation);
			}

			serializer.endTag("", "message");
			serializer.endDocument();
			
			return writer.toString();
		} catch (final IOException e) {
			throw new RuntimeException(e);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes every field as its own child element in this fixed order, with no null checks, and
	 * stamps time with the build moment, separate from gpsTime and the request and response times.
	 */
	static String buildLocationXml(final String fromAddress, final String gpsTime, final String provider,
		final String gpsReqTime, final String gpsResTime, final String status, final String latitude,
		final String longitude, final String accuracy, final String altitude, final String speed, final String bearing,
		final String message) {
		final XmlSerializer serializer = Xml.newSerializer();
		final StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", "message");
			writeTag(serializer, "from", fromAddress);
			writeTag(serializer, "gps_time", gpsTime);
			writeTag(serializer, "provider", provider);
			writeTag(serializer, "gps_req_time", gpsReqTime);
			writeTag(serializer, "gps_res_time", gpsResTime);
			writeTag(serializer, "status", status);
			writeTag(serializer, "time", String.valueOf(System.currentTimeMillis()));
			writeTag(serializer, "latitude", latitude);
			writeTag(serializer, "longitude", longitude);
			writeTag(serializer, "accuracy", accuracy);
			writeTag(serializer, "altitude", altitude);
			writeTag(serializer, "speed", speed);
			writeTag(serializer, "bearing", bearing);
			writeTag(serializer, "message", message);
			serializer.endTag("", "message");
			serializer.endDocument();
			
			return writer.toString();
		} catch (final IOException e) {
			throw new RuntimeException(e);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Flattens a document into tag name to text, keeping document order through the LinkedHashMap.
	 * For <message><from>a</from><time>1</time></message> the result is {from=a, time=1}. A
	 * repeated tag name keeps its last value because put overwrites. Any error while reading
	 * returns null rather than a partial map.
	 */
	static HashMap parseXml(final String body) {
		HashMap map = new LinkedHashMap();
		final XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput(new StringReader(body));
		} catch (final XmlPullParserException e) {
		}
		
		int event;
		// Holds the element currently open; it is cleared on every end tag, so text after a
		// closing tag, such as whitespace between siblings, is skipped.
		String tag = null;
		try {
			for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
				event = parser.next()) {
				switch (event) {
	            	case XmlPullParser.START_DOCUMENT:
	            	case XmlPullParser.END_DOCUMENT:
	            		break;
						
	            	case XmlPullParser.START_TAG:
	                	tag = parser.getName();
						break;
						
	            	case XmlPullParser.END_TAG:
						tag = null;
						break;
						
	            	case XmlPullParser.TEXT:
	                	final String value = parser.getText();
	                	if ((tag != null) && (value != null)) {
	                		map.put(tag, value);
	                	}
						break;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	
	/**
	 * Writes one element with no namespace around the given text; both builders emit every field
	 * through it.
	 */
	private static void writeTag(final XmlSerializer serializer, final String tag, final String value) throws IOException {
		serializer.startTag("", tag);
		serializer.text(value);
		serializer.endTag("", tag);
	}

	static Boolean parseLocationFlag(final String status) {
		// True when the first character is e, so ed is true and de is false. An empty string
		// throws StringIndexOutOfBoundsException and null throws NullPointerException.
		if (status.equals("enable") || (status.charAt(0) == 'e')) {
			return true;
		} else {
			return false;
		}
	}

	static boolean isSilentMode(final Context context) {
		// Only silent ringer mode counts; vibrate and normal both give false, as does a missing
		// audio service.
		final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		boolean silent = false;
		if (audioManager != null) {
			silent = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
		}
		return silent;
	}

	/**
	 * Like parseLocationFlag but reads the second character. "enable" has 'n' there, so it needs the
	 * separate equals check. A status shorter than two characters that is not "enable" throws.
	 */
	static Boolean parseMessageFlag(final String status) {
		if (status.equals("enable") || (status.charAt(1) == 'e')) {
			return true;
		} else {
			return false;
		}
	}
	
	static String getNotificationModeText(final Context context) {
		final String notificationMode = LocationProvider.getSetting(context, "notification_mode");
		String sNotification;
		// A mode of none or once gives the once text; any other value gives the repeat text with
		// the interval, so interval 10 yields the repeat text, then " (10", the minutes text and
		// ")".
		if (notificationMode.equals("none")
			|| notificationMode.equals("once")) {
			sNotification = context.getResources().getString(R.string.txt_once);
		} else {
			sNotification = context.getResources().getString(R.string.txt_repeat)
				+ " (" + getNotificationInterval(context)
				+ context.getResources().getString(R.string.txt_every_minutes) + ")";
		}
		return sNotification;
	}

	static String getNotificationInterval(final Context context) {
		final String interval = LocationProvider.getSetting(context,
			"notification_interval");
		// A stored value of none is shown as 5; any other string passes through unchanged.
		return interval.equals("none") ? "5" : interval;
	}
	
	static Boolean isDeviceRegistered(final Context context) {
		// A stored devregid of none means not registered; any other value counts as registered.
		if (LocationProvider.getSetting(context, "devregid").equals("none")) {
			return false;
		} else {
			return true;
		}
	}
}
