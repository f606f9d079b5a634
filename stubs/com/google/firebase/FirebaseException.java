// Stand-in for Firebase's com.google.firebase.FirebaseException, for this project.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
