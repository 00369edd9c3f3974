// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the stand-in's tree
// (FirebaseDatabase). A value listener fires once when it is added and again on every change at or under
// its path, on the main thread, as Firebase does.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase _database;
    private final String _path;

    DatabaseReference(FirebaseDatabase database, String path) {
        _database = database;
        _path = path;
    }

    String getPath() {
        return _path;
    }

    public String getKey() {
        int slash = _path.lastIndexOf('/');
        return slash < 0 ? _path : _path.substring(slash + 1);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        _database.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        _database.removeListener(listener);
    }
}
