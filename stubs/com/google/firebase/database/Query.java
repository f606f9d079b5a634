// Stand-in for Firebase Realtime Database's Query, for this project: children of a node ordered
// by key or by one child's value, filtered by equalTo, startAt and endAt.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query values are immutable: each builder returns a new one, which FirebaseDatabase evaluates
 * through select when a listener is added and again on every write. Range bounds take only Strings
 * here, unlike Firebase, which also takes numbers and booleans.
 */
public class Query {
    private static final String BY_KEY = "$key";

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String startAt;
    private final String endAt;

    Query(FirebaseDatabase database, String path, String orderBy, String startAt, String endAt) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.startAt = startAt;
        this.endAt = endAt;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath, startAt, endAt);
    }

    public Query orderByKey() {
        return new Query(database, path, BY_KEY, startAt, endAt);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, endAt);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, startAt, value);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /**
     * This drops the listener from every query it was added to, not just this one, unlike
     * Firebase, which removes it from this location only.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    /** The node's children in query order (ordered value, then key), those in range only. */
    Object select(Object node) {
        if (orderBy == null || !(node instanceof Map)) {
            return node;
        }
        // The children come in key order and the sort is stable, so ties stay in key order.
        List<Map.Entry<?, ?>> entries = new ArrayList<>(((Map<?, ?>) node).entrySet());
        entries.sort(Comparator.comparing((Map.Entry<?, ?> entry) -> orderedValue(entry),
                Query::compareValues));
        Map<Object, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : entries) {
            Object value = orderedValue(entry);
            if ((startAt == null || compareValues(value, startAt) >= 0)
                    && (endAt == null || compareValues(value, endAt) <= 0)) {
                selected.put(entry.getKey(), entry.getValue());
            }
        }
        return selected.isEmpty() ? null : selected;
    }

    DataSnapshot snapshot(Object selected) {
        return new DataSnapshot(new DatabaseReference(database, path), selected);
    }

    private Object orderedValue(Map.Entry<?, ?> entry) {
        return BY_KEY.equals(orderBy) ? entry.getKey()
                : FirebaseDatabase.get(entry.getValue(), orderBy);
    }

    /** Absent first, then booleans, numbers, strings (by char), then nodes with children. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : 4;
    }
}
