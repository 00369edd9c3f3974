// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served here). The tree
// lives on the epay server stand-in, which writes it; this client reads it over HTTP from the address in the
// system property firebase.database.url (a setting that points at this machine; without it the tree is empty).
// Like Firebase, a value listener gets the node's value once when it is added and again on every change or
// deletion, on the main thread; changes are found by polling the node.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final long POLL_MS = 200;
    private static FirebaseDatabase _instance;
    private final Map<ValueEventListener, DatabaseReference> _listeners = new LinkedHashMap<>();
    private final Map<ValueEventListener, String> _lastSeen = new LinkedHashMap<>();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private Thread _poller;

    public static synchronized FirebaseDatabase getInstance() {
        if (_instance == null) {
            _instance = new FirebaseDatabase();
        }
        return _instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalise(path));
    }

    synchronized void addListener(DatabaseReference ref, ValueEventListener listener) {
        _listeners.put(listener, ref);
        _lastSeen.remove(listener);
        if (_poller == null) {
            _poller = new Thread(this::poll, "firebase-database");
            _poller.setDaemon(true);
            _poller.start();
        }
        notifyAll();
    }

    synchronized void removeListener(ValueEventListener listener) {
        _listeners.remove(listener);
        _lastSeen.remove(listener);
    }

    private void poll() {
        // A database that is no longer the process's instance stops polling.
        while (_instance == this) {
            Map<ValueEventListener, DatabaseReference> listeners;
            synchronized (this) {
                listeners = new LinkedHashMap<>(_listeners);
            }
            for (Map.Entry<ValueEventListener, DatabaseReference> entry : listeners.entrySet()) {
                String json;
                try {
                    json = fetch(entry.getValue().getPath());
                } catch (Exception e) {
                    continue;
                }
                synchronized (this) {
                    if (_listeners.get(entry.getKey()) != entry.getValue() || json.equals(_lastSeen.get(entry.getKey()))) {
                        continue;
                    }
                    _lastSeen.put(entry.getKey(), json);
                }
                deliver(entry.getValue(), entry.getKey(), json);
            }
            synchronized (this) {
                try {
                    wait(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }


    private void deliver(final DatabaseReference ref, final ValueEventListener listener, String json) {
        Object value;
        try {
            value = toValue(new JSONObject(json).get("value"));
        } catch (JSONException e) {
            value = null;
        }
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), value);
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (_listeners.get(listener) != ref) {
                        return;
                    }
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    /** The node as {"value": ...} JSON text; an empty tree without a server. */
    private static String fetch(String path) throws Exception {
        String base = System.getProperty("firebase.database.url", "");
        if (base.isEmpty()) {
            return "{\"value\":null}";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "?path=" + URLEncoder.encode(path, "UTF-8")).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8")).getJSONObject("data").toString();
        } finally {
            connection.disconnect();
        }
    }

    /** JSON as Firebase hands values out: maps, lists, strings, numbers, booleans, or null. */
    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toValue(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static String normalise(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.replace('\\', '/').split("/")) {
            if (!segment.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(segment);
            }
        }
        return sb.toString();
    }
}
