// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not usable here). It hands out
// this device's registration token, made once per process, and delivers the pushes that the epay server
// stand-in queues for that token: it polls the address in the system property firebase.messaging.url (a
// setting that points at this machine) and starts the app's messaging service with each message, as the
// system does for a push.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {
    static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
    private static final long POLL_MS = 500;
    private static FirebaseMessaging _instance;
    private final String _token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (_instance == null) {
            _instance = new FirebaseMessaging();
            Thread poller = new Thread(_instance::poll, "firebase-messaging");
            poller.setDaemon(true);
            poller.start();
        }
        return _instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(_token);
    }

    private void poll() {
        // A messaging client that is no longer the process's instance stops polling.
        while (_instance == this) {
            String base = System.getProperty("firebase.messaging.url", "");
            if (!base.isEmpty()) {
                try {
                    deliver(fetch(base + "?token=" + _token));
                } catch (Exception e) {
                    // The server may be down for a moment; the next poll tries again.
                }
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the app's messaging service with each message, on the main thread as the system does. */
    private static void deliver(final JSONArray messages) {
        if (messages.length() == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = FirebaseApp.getInstance().getApplicationContext();
                Intent query = new Intent(ACTION).setPackage(context.getPackageName());
                List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject data = messages.optJSONObject(i);
                    for (ResolveInfo service : services) {
                        Intent intent = new Intent(ACTION).setClassName(context, service.serviceInfo.name);
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            intent.putExtra(key, data.optString(key));
                        }
                        context.startService(intent);
                    }
                }
            }
        });
    }

    private static JSONArray fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8")).getJSONArray("data");
        } finally {
            connection.disconnect();
        }
    }
}
