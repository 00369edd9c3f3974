// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served here): a plain sign-in service
// kept in this process. Accounts are e-mail and password pairs; signing in to an unknown account fails with
// ERROR_USER_NOT_FOUND, a wrong password with ERROR_WRONG_PASSWORD, and creating a taken account with
// ERROR_EMAIL_ALREADY_IN_USE, as the app's callers expect. Results arrive as completed Google Play tasks.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth _instance;
    private final Map<String, String> _passwords = new HashMap<>();
    private final Map<String, FirebaseUser> _users = new HashMap<>();
    private FirebaseUser _currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (_instance == null) {
            _instance = new FirebaseAuth();
        }
        return _instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return _currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!_passwords.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record for " + email));
        }
        if (!_passwords.get(email).equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid"));
        }
        _currentUser = _users.get(email);
        return Tasks.forResult(new AuthResult(_currentUser));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (_passwords.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use"));
        }
        _passwords.put(email, password);
        _users.put(email, new FirebaseUser(UUID.randomUUID().toString(), email));
        _currentUser = _users.get(email);
        return Tasks.forResult(new AuthResult(_currentUser));
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        _currentUser = new FirebaseUser(UUID.randomUUID().toString(), null);
        return Tasks.forResult(new AuthResult(_currentUser));
    }
}
