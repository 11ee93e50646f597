/*
 * Registers and unregisters this device with the app's server, and sends messages through it.
 * Every call is a form post made by ServerRequest under the account stored in the "my_account"
 * setting. register and unregister share postRequest, which gathers the mode, the old and new
 * registration ids, the device id and name, the app id and version, and optional account hash
 * lists. sendMessage instead appends the device id, app id and version to a list the caller
 * supplies. Each public entry point catches its exceptions and reports the outcome only through
 * its return value.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

import com.appspot.logging.Logger;

public final class DeviceRegistrar {

    /**
     * Returns 0 when the server answers HTTP 200, 1 on a LocMngException, and -1 for any other
     * status or exception. A list entry that is not a String fails the cast in postRequest and
     * also ends in -1.
     */
    static int register(Context context, String regid, List friendList, List msgList) {
        int r = -1;
        try {
            HttpResponse resp = postRequest(context, regid, friendList, msgList, "/register");
            int status = resp.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                r = 0;
            }
        } catch (LocMngException e) {
            if (debugLogging) {
                Logger.logError("DeviceRegistrar", "Registration error: PendingAuthException");
            }
            // Forwards the exception's extras under "AccountManagerBundle" in an AUTH_PERMISSION
            // broadcast, then reports 1 rather than -1.
            Intent intent = new Intent("com.appspot.locmnglite.AUTH_PERMISSION");
            intent.putExtra("AccountManagerBundle", e.getExtras());
            context.sendBroadcast(intent);
            r = 1;
        } catch (Exception e) {
            if (debugLogging) {
                Logger.logError("DeviceRegistrar", "Registration error: " + e.getMessage());
            }
        }
        return r;
    }

    /**
     * Unregister the device.
     */
    static boolean unregister(Context context, String regId) {
        // Yields true only for an HTTP 200 reply; any exception or other status leaves false. Both
        // lists are passed as null, so loc_accounts and msg_accounts are left out of this request.
        boolean res = false;
        try {
            HttpResponse resp = postRequest(context, regId, null, null, "/unregister");
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Builds the shared parameter set and posts it to path. A null friendList or msgList
     * leaves out loc_accounts or msg_accounts entirely.
     */
    private static HttpResponse postRequest(Context context, String regId, List friendList, List msgList, String path) throws LocMngException, java.io.IOException {
        String gmail = LocationProvider.getSetting(context, "my_account");

        // Sent alongside the new regId; this method only reads the stored setting and never
        // updates it.
        String oldDevRegId = LocationProvider.getSetting(context, "devregid");

        List values = new ArrayList();

        // gcm
        values.add(new BasicNameValuePair("mode", "gcm"));

        // old devregid
        values.add(new BasicNameValuePair("old_devregid", oldDevRegId));

        // device reg id
        values.add(new BasicNameValuePair("devregid", regId));

        // device id
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and then the deviceId parameter is left out entirely.
        if (deviceId != null) {
            values.add(new BasicNameValuePair("deviceId", deviceId));
        }

        // device name, "Phone" if unknown
        String devName = getDeviceName();
        // getDeviceName returns null when any reflective step fails, so this fallback keeps
        // deviceName present in every request.
        if (devName == null) {
            devName = "Phone";
        }
        values.add(new BasicNameValuePair("deviceName", devName));

        // app id
        values.add(new BasicNameValuePair("app_id", String.valueOf("com.appspot.locmnglite.657387".hashCode())));

        // app version
        values.add(new BasicNameValuePair("app_version", AppUtil.getAppVersion(context)));

        // accounts for my location, sent as comma-separated hash codes
        if (friendList != null) {
            // Each account string is sent as its String.hashCode followed by a comma. For example,
            // two accounts with hashes h1 and h2 build "h1,h2," before the trim below.
            StringBuilder sb = new StringBuilder();
            Iterator it = friendList.iterator();
            while (it.hasNext()) {
                String acc = (String) it.next();
                sb.append(acc.hashCode());
                sb.append(",");
            }
            // The length check covers an empty list: deleteCharAt(-1) would throw, so the empty
            // builder is left as is and loc_accounts is sent as an empty string.
            if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == ',')) {
                sb.deleteCharAt(sb.length() - 1);
            }
            values.add(new BasicNameValuePair("loc_accounts", sb.toString()));
        }

        // accounts for my messages, sent as comma-separated hash codes
        if (msgList != null) {
            StringBuilder sb = new StringBuilder();
            Iterator it = msgList.iterator();
            while (it.hasNext()) {
                String acc = (String) it.next();
                sb.append(acc.hashCode());
                sb.append(",");
            }
            // Same trailing-comma trim; an empty msgList sends an empty msg_accounts value.
            if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == ',')) {
                sb.deleteCharAt(sb.length() - 1);
            }
            values.add(new BasicNameValuePair("msg_accounts", sb.toString()));
        }

        // The response is returned unread; register and unregister each check its status code
        // themselves.
        ServerRequest serverRequest = new ServerRequest(context, gmail);
        return serverRequest.post(path, values);
    }

    /**
     * Reads the ro.product.device system property by reflection, because
     * android.os.SystemProperties is a hidden platform class. Returns null if any reflective step
     * throws.
     */
    private static String getDeviceName() {
        String ret = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            ret = (String) get.invoke(null, "ro.product.device", null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Appends deviceId (only when ANDROID_ID is non-null), app_id and app_version to the caller's
     * list, so that list is changed and must accept additions. Returns the raw response, or null
     * if anything throws.
     */
    static HttpResponse sendMessage(Context context, List values) {
        HttpResponse resp = null;
        try {
            String path = "/send";
            if (debugLogging) {
                Logger.logError("DeviceRegistrar", "makeSendRequest: " + path);
            }

            // Get gmail address of currently selected account if any.
            String gmail = LocationProvider.getSetting(context, "my_account");

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId != null) {
                values.add(new BasicNameValuePair("deviceId", deviceId));
            }

            // app id
            values.add(new BasicNameValuePair("app_id", String.valueOf("com.appspot.locmnglite.657387".hashCode())));

            // app version
            values.add(new BasicNameValuePair("app_version", AppUtil.getAppVersion(context)));

            // Unlike postRequest, no mode or registration ids are added here: only the caller's
            // pairs plus the entries above are posted to /send.
            ServerRequest serverRequest = new ServerRequest(context, gmail);
            resp = serverRequest.post(path, values);
        } catch (Exception e) {
        }

        return resp;
    }

    private static final Boolean debugLogging = false;

}
