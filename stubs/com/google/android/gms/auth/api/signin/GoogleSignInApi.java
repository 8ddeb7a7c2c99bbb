// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth): turns the reply of
// StandInSignInActivity into a GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * A class here, where the SDK's GoogleSignInApi is an interface.
 */
public class GoogleSignInApi {
    /** Null when the intent is not a reply of the sign-in screen. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(StandInSignInActivity.EXTRA_STATUS)) {
            return null;
        }
        int code = data.getIntExtra(StandInSignInActivity.EXTRA_STATUS, StandInSignInActivity.SIGN_IN_CANCELLED);
        if (code != 0) {
            return new GoogleSignInResult(new Status(code, "Sign in cancelled"), null);
        }
        return new GoogleSignInResult(Status.RESULT_SUCCESS, new GoogleSignInAccount(
                data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(StandInSignInActivity.EXTRA_NAME),
                data.getStringExtra(StandInSignInActivity.EXTRA_TOKEN)));
    }
}
