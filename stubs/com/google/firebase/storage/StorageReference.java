// Stand-in for Firebase Storage's StorageReference, for this project: a file under the stand-in's
// folder in the app's files dir.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each reference maps to a file, and putFile, getDownloadUrl and delete post their work to StandIn
 * to finish later. Failures carry FileNotFoundException or IOException, unlike Firebase, which
 * fails these tasks with StorageException.
 */
public class StorageReference {
    private static final int CHUNK = 64 * 1024;

    private final FirebaseStorage storage;
    private final File file;

    StorageReference(FirebaseStorage storage, File file) {
        this.storage = storage;
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(storage, new File(file, path));
    }

    /**
     * Later on the main thread, copies the bytes at the uri (content:// or file://) to this
     * reference's file, reporting progress after each 64 KB and at the end.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask upload = new UploadTask();
        StandIn.post(() -> {
            try {
                byte[] bytes = read(uri);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int written = 0;
                    do {
                        int length = Math.min(CHUNK, bytes.length - written);
                        out.write(bytes, written, length);
                        written += length;
                        upload.progress(written, bytes.length);
                    } while (written < bytes.length);
                }
                upload.succeed(bytes.length);
            } catch (IOException e) {
                upload.fail(e);
            }
        });
        return upload;
    }

    /** The file:// URL of this reference's file, if it has been uploaded. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        StandIn.post(() -> {
            if (file.isFile()) {
                source.setResult(Uri.fromFile(file));
            } else {
                source.setException(new FileNotFoundException("Object does not exist: " + file));
            }
        });
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StandIn.post(() -> {
            if (file.delete()) {
                source.setResult(null);
            } else {
                source.setException(new FileNotFoundException("Object does not exist: " + file));
            }
        });
        return source.getTask();
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : storage.app.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
