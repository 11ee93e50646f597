// Stand-in for the push service's side of GCM (not part of the client library): delivers a
// message to the app's GCMIntentService the way the push service would, by starting it with
// a RECEIVE intent. Under Robolectric startService only records the intent; a test builds the
// service (Robolectric.buildService(GCMIntentService.class).create().get()) and runs the
// intent with process().
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class PushDevice {
    private PushDevice() {
    }

    /** Starts the app's GCMIntentService with a RECEIVE intent whose extras are data; returns it. */
    public static Intent deliver(Context context, Map<String, String> data) {
        Intent intent = GCMRegistrar.serviceIntent(context, GCMRegistrar.ACTION_RECEIVE);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.startService(intent);
        return intent;
    }

    /** Runs a REGISTRATION or RECEIVE intent in the service, as its worker thread would. */
    public static void process(GCMBaseIntentService service, Intent intent) {
        service.onHandleIntent(intent);
    }
}
