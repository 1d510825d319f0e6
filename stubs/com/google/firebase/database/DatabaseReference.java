// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseReference): a location in the
// in-memory tree of FirebaseDatabase; toString() is its path from the root ("" for the root).
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, 0, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    /** A child with a new unique key; keys sort in creation order (time in ms, then a counter). */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            key = String.format("-%012x%07x", now, pushCount);
        }
        return child(key);
    }

    public String getKey() {
        return key();
    }

    public void setValue(Object value) {
        Map<String, Object> write = new LinkedHashMap<>();
        write.put(path, FirebaseDatabase.toTree(value));
        database.write(write);
    }

    /** Writes each value at its path relative to this location, all before any listener is told. */
    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> write = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            write.put(FirebaseDatabase.join(path, entry.getKey()), FirebaseDatabase.toTree(entry.getValue()));
        }
        database.write(write);
    }

    @Override
    public String toString() {
        return path;
    }
}
