// Stand-in for Firebase Auth's PhoneAuthProvider, for this project. The "SMS" with the code is
// written to the log (tag PhoneAuth) instead of being sent.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a fresh 6-digit code for the number, logs it as "SMS code for <number>: <code>" and
     * calls onCodeSent later on the main thread. The timeout and activity are not used.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit,
            Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        FirebaseAuth.getInstance().sendCode(phoneNumber, callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
