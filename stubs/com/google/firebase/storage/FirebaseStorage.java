// Stand-in for Firebase Storage's FirebaseStorage, for this project: objects are files under
// <app files dir>/firebase-storage, and their download URLs are file:// URLs.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import com.google.firebase.StandIn;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Application app;
    private final File root;

    private FirebaseStorage(Application app) {
        this.app = app;
        this.root = new File(app.getFilesDir(), "firebase-storage");
    }

    public static synchronized FirebaseStorage getInstance() {
        Application app = StandIn.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, root);
    }

    /** The reference of a download URL that getDownloadUrl gave. */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(this, new File(Uri.parse(url).getPath()));
    }
}
