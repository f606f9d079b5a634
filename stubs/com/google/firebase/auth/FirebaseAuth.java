// Stand-in for Firebase Auth's FirebaseAuth, for this project: phone sign-in checked against the
// codes this process sent, one user at a time, kept in memory.
package com.google.firebase.auth;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.firebase.StandIn;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application app;
    private final Random random = new Random();
    /** Verification id -> {phone number, code sent}. */
    private final Map<String, String[]> sentCodes = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = StandIn.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** Signs in the user of the credential's number if its code is the one sent for its id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String[] sent = sentCodes.get(credential.verificationId);
        StandIn.post(() -> {
            if (sent != null && sent[1].equals(credential.code)) {
                currentUser = new FirebaseUser(uidFor(sent[0]));
                source.setResult(new AuthResult() {
                });
            } else {
                source.setException(new FirebaseException("The verification code is invalid."));
            }
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }

    void sendCode(String phoneNumber,
                  PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, new String[] {phoneNumber, code});
        Log.i("PhoneAuth", "SMS code for " + phoneNumber + ": " + code);
        StandIn.post(() -> callbacks.onCodeSent(verificationId,
                new PhoneAuthProvider.ForceResendingToken()));
    }

    /** The same uid every time for the same number. */
    private static String uidFor(String phoneNumber) {
        byte[] name = ("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(name).toString().replace("-", "");
    }
}
