// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database): a copy of one node of
// the in-memory tree taken when a listener is told of it (a Map for a node with children).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        // The stored object comes back with its own type, so an Integer stays an Integer, while
        // the real client returns whole numbers as Long.
        return value;
    }

    /** The node's children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Object child : ((Map) value).values())
                children.add(new DataSnapshot(child));
        return children;
    }
}
