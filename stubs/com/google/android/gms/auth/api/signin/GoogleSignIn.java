// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): makes the client and reads the
// sign-in screen's reply as a real play-services-tasks Task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * The options are ignored, unlike the SDK, which configures the client with them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Fails with an ApiException carrying the screen's status when sign-in did not succeed. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        if (!result.getStatus().isSuccess() || result.account == null) {
            return Tasks.forException(new ApiException(result.getStatus()));
        }
        return Tasks.forResult(result.account);
    }
}
