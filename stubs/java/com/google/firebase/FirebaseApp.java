// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which the app only initialises.
// Firebase is a Google service that can't be reached here; the auth, database and messaging stand-ins beside
// this file keep their state in this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp _instance;
    private final Context _context;

    private FirebaseApp(Context context) {
        _context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One application a process on a device; a host that makes a new application in the same process (a test
        // runner) gets it as the app's context, so pushes reach the running application.
        if (_instance == null || _instance._context != application) {
            _instance = new FirebaseApp(application);
        }
        return _instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (_instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return _instance;
    }

    public Context getApplicationContext() {
        return _context;
    }
}
