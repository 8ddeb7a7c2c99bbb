// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database): a path in the
// in-memory tree of its FirebaseDatabase. setValue stores a copy of the value there and tells every
// value listener on that path, above it or under it; listeners are called on the main thread, once
// when added and after each change, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path.replaceAll("^/+|/+$", "");
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        synchronized (db) {
            // Keys are a dash and a 19-digit counter, so the first push is "-0000000000000000001".
            // Real push ids are based on the time and random characters, so only their ordering
            // carries over.
            return child(String.format("-%019d", ++db.pushCount));
        }
    }

    public Task<Void> setValue(Object value) {
        synchronized (db) {
            String[] keys = path.split("/");
            Map<String, Object> node = db.root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            // Only maps are copied, so any other object is stored as the same instance. A null
            // value stays in the tree as an entry. The real client converts plain objects into
            // maps and removes the node when it is given null.
            node.put(keys[keys.length - 1], copy(value));
            for (Map.Entry<String, ValueEventListener> w : db.listeners) {
                String p = w.getKey();
                if (p.isEmpty() || path.equals(p) || path.startsWith(p + "/") || p.startsWith(path + "/"))
                    deliver(p, w.getValue());
            }
        }
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.watch(path, listener);
            deliver(path, listener);
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.removeIf(w -> w.getKey().equals(path) && w.getValue() == listener);
        }
    }

    private void deliver(final String at, final ValueEventListener listener) {
        Object node = db.root;
        for (String key : at.split("/")) {
            if (!key.isEmpty())
                node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(copy(node));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean watching;
                synchronized (db) {
                    watching = db.listeners.stream().anyMatch(w -> w.getKey().equals(at) && w.getValue() == listener);
                }
                if (watching)
                    listener.onDataChange(snapshot);
            }
        });
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map))
            return value;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry e : ((Map<?, ?>) value).entrySet())
            map.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return map;
    }
}
