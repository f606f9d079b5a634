// Stand-in for Firebase Realtime Database's DataSnapshot, for this project: the data at a path
// (or a query's children) when it was read.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** A String, Long, Double or Boolean, a Map of children, or null when there is nothing here. */
    @Nullable
    public Object getValue() {
        return value;
    }

    /** The data read into the class by Gson (bean fields by name), or null when there is none. */
    @Nullable
    public <T> T getValue(Class<T> valueType) {
        Gson gson = FirebaseDatabase.GSON;
        return value == null ? null : gson.fromJson(gson.toJsonTree(value), valueType);
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path));
    }

    /** The children in query order (key order when not read through a query). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                DatabaseReference childRef = ref.child((String) entry.getKey());
                children.add(new DataSnapshot(childRef, entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
