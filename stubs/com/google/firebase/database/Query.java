// Stand-in for Firebase Realtime Database (com.google.firebase.database.Query): a location with key ordering,
// an optional end key and an optional last-N limit, and its value listeners.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final int limit;
    private final String endKey;

    Query(FirebaseDatabase database, String path, int limit, String endKey) {
        this.database = database;
        this.path = path;
        this.limit = limit;
        this.endKey = endKey;
    }

    /** Children are always ordered by key here, so this keeps the query as it is. */
    public Query orderByKey() {
        return new Query(database, path, limit, endKey);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, limit, endKey);
    }

    public Query endAt(String key) {
        return new Query(database, path, limit, key);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.post(null, this, listener, database.read(this));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    String key() {
        int slash = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(slash + 1);
    }

    /** The part of the tree under root that this query answers with. */
    Object select(Object root) {
        Object node = FirebaseDatabase.at(root, path);
        if (!(node instanceof Map) || (limit == 0 && endKey == null)) {
            return node;
        }
        TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        TreeMap<String, Object> selected = new TreeMap<>(endKey == null ? children : children.headMap(endKey, true));
        while (limit > 0 && selected.size() > limit) {
            selected.pollFirstEntry();
        }
        return selected.isEmpty() ? null : selected;
    }
}
