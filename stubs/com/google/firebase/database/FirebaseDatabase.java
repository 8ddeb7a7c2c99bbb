// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database): the database
// server can't be had, so each database URL gets one tree kept in memory for the life of the
// process, with the value listeners that watch its paths.
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    final TreeMap<String, Object> root = new TreeMap<>();
    final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    long pushCount;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        // Any string, null included, selects a database here, while the real method rejects a URL
        // it cannot parse.
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            db = new FirebaseDatabase();
            instances.put(url, db);
        }
        return db;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    void watch(String path, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
    }
}
