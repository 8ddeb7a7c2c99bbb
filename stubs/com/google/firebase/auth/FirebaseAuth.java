// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth): signs in with an id token
// from the stand-in Google sign-in screen (checked by StandInTokens) and keeps the current user in
// memory until signOut.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.StandInTokens;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The user's uid is derived from the token's email, so it is the same on every sign-in. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The check runs at once and the returned Task is already finished, unlike the real call,
        // which completes later after the server verifies the credential.
        String[] who = StandInTokens.verify(credential.idToken);
        if (who == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
        }
        currentUser = new FirebaseUser(StandInTokens.uid(who[0]), who[1], who[0]);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
