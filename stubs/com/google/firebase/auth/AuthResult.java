// Stand-in for Firebase Authentication's AuthResult (firebase-auth): the result type of
// signInWithCredential; callers read nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
