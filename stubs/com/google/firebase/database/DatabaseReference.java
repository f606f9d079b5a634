// Stand-in for Firebase Realtime Database's DatabaseReference, for this project: a path in the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null);
    }

    /** A path below this one; "a/b" goes two levels down. */
    public DatabaseReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String key : FirebaseDatabase.split(pathString)) {
            child.append(child.length() == 0 ? "" : "/").append(key);
        }
        return new DatabaseReference(database, child.toString());
    }

    /** A child with a new key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** The last segment of the path, or null for the root. */
    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Stores a String, number, Boolean, map or bean (mapped by Gson) here, replacing what was
     * there; null deletes it.
     */
    public Task<Void> setValue(Object value) {
        return database.write(path, value);
    }

    public Task<Void> removeValue() {
        return database.write(path, null);
    }
}
