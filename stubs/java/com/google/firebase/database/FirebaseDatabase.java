// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served here): one JSON-like
// tree of nested maps kept in this process, read through references and value listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase _instance;
    private final Map<String, Object> _root = new LinkedHashMap<>();
    private final Map<ValueEventListener, DatabaseReference> _listeners = new LinkedHashMap<>();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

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
        deliver(ref, listener);
    }

    synchronized void removeListener(ValueEventListener listener) {
        _listeners.remove(listener);
    }

    private void deliver(final DatabaseReference ref, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), copy(read(ref.getPath())));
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

    private Object read(String path) {
        Object node = _root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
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
