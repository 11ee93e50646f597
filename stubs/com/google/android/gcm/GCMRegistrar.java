// Stand-in for the GCM client library's GCMRegistrar. There is no push service to ask for a
// registration id, so register() makes one up and hands it straight to the app's GCMIntentService,
// as the push service would. Each install gets an id of its own: derived from the sender ids and
// an install id made once at random and kept in the stand-in's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String PREFS_NAME = "com.google.android.gcm";
    private static final String PREF_REGISTRATION_ID = "regId";
    private static final String PREF_INSTALL_ID = "installId";

    private GCMRegistrar() {
    }

    /**
     * Checks that the app has what GCM needs. The stand-in only checks that the app has its
     * intent service class, named package + ".GCMIntentService".
     */
    public static void checkManifest(Context context) {
        String service = serviceClassName(context);
        try {
            Class.forName(service, false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No GCM intent service: " + service, e);
        }
    }

    /** Starts the app's GCMIntentService with a REGISTRATION intent carrying this install's id. */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        if (!prefs(context).contains(PREF_INSTALL_ID)) {
            prefs(context).edit().putString(PREF_INSTALL_ID, UUID.randomUUID().toString()).commit();
        }
        String seed = prefs(context).getString(PREF_INSTALL_ID, "") + ":" + TextUtils.join(",", senderIds);
        String regId = "reg-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
        context.startService(serviceIntent(context, ACTION_REGISTRATION)
                .putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    /** Starts the app's GCMIntentService with a REGISTRATION intent saying "unregistered". */
    public static void unregister(Context context) {
        context.startService(serviceIntent(context, ACTION_REGISTRATION)
                .putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    static Intent serviceIntent(Context context, String action) {
        return new Intent(action).setClassName(context.getPackageName(), serviceClassName(context));
    }

    private static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    /** The id the service was last registered with, or "" when none. */
    static String storedRegistrationId(Context context) {
        return prefs(context).getString(PREF_REGISTRATION_ID, "");
    }

    static void storeRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PREF_REGISTRATION_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
