// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): its sign-in intent opens
// StandInSignInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No silentSignIn or revokeAccess, unlike the SDK's client.
 */
public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent(context, StandInSignInActivity.class);
    }

    /** The stand-in keeps no signed-in account of its own, so there is nothing to drop. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
