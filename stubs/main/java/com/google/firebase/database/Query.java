/*
 * Stand-in for Firebase Realtime Database (not served from a registry): an in-memory tree kept in
 * this process, with only the members that the app calls. Not the real client.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** The children of a node, optionally only those whose child orderKey equals a value. */
public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderKey;
    private final Object equalValue;

    Query(FirebaseDatabase database, String path, String orderKey, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderKey, value);
    }

    public Query equalTo(double value) {
        return new Query(database, path, orderKey, value);
    }

    /** Reads the data when the main thread next runs, after this call has returned. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(new DatabaseReference(database, path), read()));
            }
        });
    }

    private Object read() {
        Object node = new DatabaseReference(database, path).node(false);
        if (orderKey == null || !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> matches = new TreeMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            Object value = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderKey) : null;
            if (value instanceof Number && equalValue instanceof Double
                    ? ((Number) value).doubleValue() == (Double) equalValue
                    : Objects.equals(value, equalValue)) {
                matches.put(child.getKey(), child.getValue());
            }
        }
        return matches;
    }
}
