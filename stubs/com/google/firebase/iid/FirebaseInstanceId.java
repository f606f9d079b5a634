// Stand-in for Firebase Instance ID's FirebaseInstanceId, for this project: a random token per
// install (per running application), the same on every call.
package com.google.firebase.iid;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final Application app;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Application app = StandIn.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        StandIn.post(() -> source.setResult(() -> token));
        return source.getTask();
    }
}
