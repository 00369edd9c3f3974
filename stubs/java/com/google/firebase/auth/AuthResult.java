// Stand-in for Firebase Auth's AuthResult: the user that a sign-in gave.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser _user;

    AuthResult(FirebaseUser user) {
        _user = user;
    }

    public FirebaseUser getUser() {
        return _user;
    }
}
