// Part of this project's stand-ins for Firebase (not a Firebase class): what they share.
package com.google.firebase;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/** The running application, which each stand-in ties its state to, and the main thread. */
public final class StandIn {
    private StandIn() {
    }

    /**
     * The application of this process. Under Robolectric each test has a new one, so a stand-in
     * made for an earlier one starts afresh.
     */
    public static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the action later on the main thread, where Firebase delivers its results. */
    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
