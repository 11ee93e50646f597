// Stand-in for the GCM client library's GCMBaseIntentService: turns the REGISTRATION and
// RECEIVE intents started by GCMRegistrar and PushDevice into the callbacks below, which the
// app's GCMIntentService overrides.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds.clone();
    }

    /** The push service deleted messages that were waiting for the device. */
    protected void onDeletedMessages() {
    }

    /** A message arrived; its data are the intent's extras. */
    protected abstract void onMessage(Intent intent);

    /** The device was registered with the given id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The device was unregistered; the id is the one it had. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Registration failed for good. */
    protected abstract void onError(Context context, String errorId);

    /**
     * Registration failed for now (SERVICE_NOT_AVAILABLE). Return true to register again; the
     * stand-in retries at once. The default is true.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** Runs on the service's worker thread; tests can run it through PushDevice.process. */
    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            if (GCMRegistrar.MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
                onDeletedMessages();
            } else {
                onMessage(intent);
            }
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
        String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        if (error != null) {
            if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                if (onRecoverableError(context, error) && senderIds.length > 0) {
                    GCMRegistrar.register(context, senderIds);
                }
            } else {
                onError(context, error);
            }
        } else if (unregistered != null) {
            String oldId = GCMRegistrar.storedRegistrationId(context);
            GCMRegistrar.storeRegistrationId(context, "");
            onUnregistered(context, oldId);
        } else if (regId != null) {
            GCMRegistrar.storeRegistrationId(context, regId);
            onRegistered(context, regId);
        }
    }
}
