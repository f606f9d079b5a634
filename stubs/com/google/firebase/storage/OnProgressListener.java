// Stand-in for Firebase Storage's OnProgressListener, for this project.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
