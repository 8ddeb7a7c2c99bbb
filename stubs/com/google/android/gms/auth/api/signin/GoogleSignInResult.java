// Stand-in for Google Sign-In's GoogleSignInResult (play-services-auth): a status and, on success,
// the account typed into StandInSignInActivity.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    private final Status status;
    /**
     * No getSignInAccount or isSuccess here, unlike the SDK; the package reads this field.
     */
    final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
