// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the stand-in's tree, its key,
// its value (a Map for a node with children, null when the node does not exist) and its children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String _key;
    private final Object _value;

    DataSnapshot(String key, Object value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    public Object getValue() {
        return _value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (_value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) _value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }
}
