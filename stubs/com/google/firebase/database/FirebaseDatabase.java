// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): a small in-memory JSON
// tree (Map / String / Long / Double / Boolean nodes, maps sorted by key, never changed in place) with value
// listeners. At the first getInstance(), the JSON file named by the system property firebase.database.seed (if set)
// becomes the root. Listener calls are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    /** Database key order: keys that are 32-bit integers first, numerically, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = Ints.tryParse(a), y = Ints.tryParse(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    static final Gson GSON = new Gson();

    private static FirebaseDatabase instance;

    private final List<Listening> listenings = new CopyOnWriteArrayList<>();
    private Object root;
    private boolean online = true;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty("firebase.database.seed");
            if (seed != null) {
                try (Reader reader = new FileReader(seed)) {
                    instance.root = toTree(JsonParser.parseReader(reader));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read the database seed " + seed, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Only sets this flag, which no read, write or listener here checks; the real client drops its
     * connection to the backend until goOnline and keeps new writes local meanwhile.
     */
    public synchronized void goOffline() {
        online = false;
    }

    public synchronized void goOnline() {
        online = true;
    }

    synchronized Object read(Query query) {
        return query.select(root);
    }

    /** Writes each tree value (null removes) at its path, then tells the continuing listeners whose data changed. */
    synchronized void write(Map<String, Object> valuesByPath) {
        Object old = root;
        for (Map.Entry<String, Object> entry : valuesByPath.entrySet()) {
            root = put(root, segments(entry.getKey()), 0, entry.getValue());
        }
        for (Listening listening : listenings) {
            Object value = listening.query.select(root);
            if (!Objects.equals(listening.query.select(old), value)) {
                post(listening, listening.query, listening.listener, value);
            }
        }
    }

    /**
     * Nothing here ever calls onCancelled, whereas the real client calls it when the server
     * refuses the listen, for example when security rules deny read access.
     */
    synchronized void listen(Query query, ValueEventListener listener) {
        Listening listening = new Listening(query, listener);
        listenings.add(listening);
        post(listening, query, listener, query.select(root));
    }

    /**
     * Drops the listener from every query it was added to, whichever query removeEventListener was
     * called on; the real Query removes it from its own location only.
     */
    void unlisten(ValueEventListener listener) {
        listenings.removeIf(listening -> listening.listener == listener);
    }

    /** Posts onDataChange to the main looper; a continuing listener removed in between is not called. */
    void post(final Listening listening, final Query query, final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listening == null || listenings.contains(listening)) {
                listener.onDataChange(new DataSnapshot(query.key(), value));
            }
        });
    }

    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(path[index]), path, index + 1, value);
        if (child == null) {
            map.remove(path[index]);
        } else {
            map.put(path[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String join(String path, String relativePath) {
        StringBuilder builder = new StringBuilder(path);
        for (String segment : relativePath.split("/")) {
            if (!segment.isEmpty()) {
                builder.append(builder.length() == 0 ? "" : "/").append(segment);
            }
        }
        return builder.toString();
    }

    static Object at(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Converts any value (POJO, map, list, string, number, boolean) to a tree node; null when empty. */
    static Object toTree(Object value) {
        return toTree(value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
    }

    private static Object toTree(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isString()) return primitive.getAsString();
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        Map<String, JsonElement> children = new LinkedHashMap<>();
        if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                children.put(String.valueOf(i), element.getAsJsonArray().get(i));
            }
        } else {
            children.putAll(element.getAsJsonObject().asMap());
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, JsonElement> child : children.entrySet()) {
            Object value = toTree(child.getValue());
            if (value != null) {
                map.put(child.getKey(), value);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** A fresh copy of a tree node for callers; maps keyed exactly 0..n-1 become lists, as they were written. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        boolean list = true;
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            // A map becomes a list only when its keys are exactly 0..n-1; the real client also
            // returns a list, with nulls in the gaps, when integer keys fill more than half the
            // slots up to the largest.
            list &= entry.getKey().equals(String.valueOf(map.size()));
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return list ? new ArrayList<>(map.values()) : map;
    }

    static class Listening {
        final Query query;
        final ValueEventListener listener;

        Listening(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
