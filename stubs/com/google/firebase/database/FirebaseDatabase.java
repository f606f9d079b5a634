// Stand-in for Firebase Realtime Database's FirebaseDatabase, for this project: one in-memory
// tree per running application, with value listeners.
package com.google.firebase.database;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree holds maps (TreeMap, so children are in key order) and leaves of String, Long, Double
 * and Boolean; there are no empty maps and no nulls. Writes copy the maps along their path instead
 * of changing them, so a snapshot never changes after it is taken.
 */
public class FirebaseDatabase {
    /** Writes a bean's public fields and the fields that have a public getter, as the real one does. */
    static final Gson GSON = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            String name = field.getName();
            try {
                field.getDeclaringClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                return false;
            } catch (NoSuchMethodException e) {
                return !field.hasModifier(Modifier.PUBLIC);
            }
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Application app;
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private long lastPushTime;
    private long pushCount;

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application app = StandIn.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Replaces the node at path (null deletes it); notifies the listeners whose data changed. */
    Task<Void> write(String path, Object value) {
        Object oldRoot = root;
        root = put(oldRoot, split(path), 0, toTree(value));
        for (Registration registration : registrations) {
            Object before = registration.query.select(get(oldRoot, registration.query.path));
            Object after = registration.query.select(get(root, registration.query.path));
            if (!Objects.equals(before, after)) {
                deliver(registration.listener, registration.query.snapshot(after));
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StandIn.post(() -> source.setResult(null));
        return source.getTask();
    }

    /** Gives the query's data to the listener on the main thread, and (unless once) on changes. */
    void listen(Query query, ValueEventListener listener, boolean once) {
        if (!once) {
            registrations.add(new Registration(query, listener));
        }
        deliver(listener, query.snapshot(query.select(get(root, query.path))));
    }

    /** Stops the listener's updates. */
    void unlisten(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    /** A key of 8 characters of time and 12 of a counter: later keys sort after earlier ones. */
    String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        pushCount++;
        return encode(lastPushTime, 8) + encode(pushCount, 12);
    }

    static Object get(Object node, String path) {
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** The keys of a path such as "Users/uid/userName"; empty segments are skipped. */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static void deliver(ValueEventListener listener, DataSnapshot snapshot) {
        StandIn.post(() -> listener.onDataChange(snapshot));
    }

    private static Object put(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) node;
            copy.putAll(map);
        }
        String key = keys.get(index);
        Object child = put(copy.get(key), keys, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Strings, numbers, booleans, maps and beans, mapped by Gson, to tree nodes. */
    private static Object toTree(Object value) {
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (!element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        double number = primitive.getAsDouble();
        return number == Math.rint(number) && !Double.isInfinite(number)
                ? (Object) primitive.getAsLong() : (Object) number;
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
