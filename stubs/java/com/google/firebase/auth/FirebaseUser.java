// Stand-in for Firebase Auth's FirebaseUser: a signed-in account of the sign-in stand-in (FirebaseAuth).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String _uid;
    private final String _email;

    FirebaseUser(String uid, String email) {
        _uid = uid;
        _email = email;
    }

    public String getUid() {
        return _uid;
    }

    public String getEmail() {
        return _email;
    }

    public boolean isAnonymous() {
        return _email == null;
    }
}
