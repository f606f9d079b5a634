// Stand-in for Firebase Realtime Database's ValueEventListener, for this project.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by the stand-in: its reads do not fail. */
    void onCancelled(DatabaseError error);
}
