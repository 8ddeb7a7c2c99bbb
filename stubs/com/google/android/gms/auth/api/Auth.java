// Stand-in for Google Play services' Auth entry point (play-services-auth): only GoogleSignInApi,
// which reads the result of the stand-in sign-in screen.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
