// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not usable here): it hands out
// this device's registration token, made once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging _instance;
    private final String _token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (_instance == null) {
            _instance = new FirebaseMessaging();
        }
        return _instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(_token);
    }
}
