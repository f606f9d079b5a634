// Stand-in for Firebase Auth's AuthResult, for this project. Callers only check whether the
// sign-in task succeeded, so it has no members.
package com.google.firebase.auth;

public interface AuthResult {
}
