// Stand-in for Firebase Auth's FirebaseAuthException: a failed sign-in with its error code.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String _errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        _errorCode = errorCode;
    }

    public String getErrorCode() {
        return _errorCode;
    }
}
