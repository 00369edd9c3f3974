// Stand-in for Firebase Realtime Database's DatabaseError: why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String _message;

    DatabaseError(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }
}
