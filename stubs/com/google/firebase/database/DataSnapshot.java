// Stand-in for Firebase Realtime Database (com.google.firebase.database.DataSnapshot): an unchanging copy of the
// data at a location; getValue(Class) converts it with Gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** The raw value: Map (or List for keys 0..n-1), String, Long, Double, Boolean, or null. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return node == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(getValue()), valueType);
    }

    public boolean exists() {
        return node != null;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        String normalized = FirebaseDatabase.join("", path);
        return new DataSnapshot(normalized.substring(normalized.lastIndexOf('/') + 1), FirebaseDatabase.at(node, normalized));
    }
}
