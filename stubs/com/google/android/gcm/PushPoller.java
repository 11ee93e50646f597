// Stand-in for the push service's transport to the device: instead of GCM pushing, the device
// side collects what the app's server stand-in (server.ServerStub) queued for a registration id
// (GET SERVER/push?devregid=ID, one form-encoded message a line) and delivers each message
// through PushDevice.deliver, so its fields become the RECEIVE intent's extras.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushPoller {
    private PushPoller() {
    }

    /** Fetches and delivers the pushes queued for regId; returns the started RECEIVE intents. */
    public static List<Intent> fetch(Context context, String serverUrl, String regId) throws IOException {
        List<Intent> delivered = new ArrayList<Intent>();
        for (Map<String, String> data : poll(serverUrl, regId)) {
            delivered.add(PushDevice.deliver(context, data));
        }
        return delivered;
    }

    /** Fetches (and so drains) the pushes queued for regId, each as its data fields. */
    public static List<Map<String, String>> poll(String serverUrl, String regId) throws IOException {
        URL url = new URL(serverUrl + "/push?devregid=" + URLEncoder.encode(regId, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("push fetch: HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
            for (String line : buf.toString("UTF-8").split("\n")) {
                if (line.isEmpty()) {
                    continue;
                }
                Map<String, String> data = new LinkedHashMap<String, String>();
                for (String pair : line.split("&")) {
                    int i = pair.indexOf('=');
                    data.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
                out.add(data);
            }
        } finally {
            conn.disconnect();
        }
        return out;
    }
}
