/*
 * Stand-in for Firebase Realtime Database (not served from a registry): an in-memory tree kept in
 * this process, with only the members that the app calls. Not the real client.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/** A path in the tree; writes take effect at once. */
public class DatabaseReference extends Query {

    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /** A new child under a unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return child(String.format("%013d%04d", now, pushCount));
    }

    /** Stores a bean as a node of its non-static fields; null fields are left out. */
    public void setValue(Object value) {
        TreeMap<String, Object> fields = new TreeMap<>();
        try {
            for (Field field : value.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.get(value) != null) {
                        fields.put(field.getName(), field.get(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ((Map<String, Object>) parent().node(true)).put(name(), fields);
    }

    public void removeValue() {
        Object parent = parent().node(false);
        if (parent instanceof Map) {
            ((Map<?, ?>) parent).remove(name());
        }
    }

    private DatabaseReference parent() {
        return new DatabaseReference(database, path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    private String name() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The node at this path, or null; create makes the missing nodes on the way. */
    Object node(boolean create) {
        Object node = database.root;
        for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            Map<String, Object> map = (Map<String, Object>) node;
            if (create && !(map.get(name) instanceof Map)) {
                map.put(name, new TreeMap<String, Object>());
            }
            node = map.get(name);
        }
        return node;
    }
}
