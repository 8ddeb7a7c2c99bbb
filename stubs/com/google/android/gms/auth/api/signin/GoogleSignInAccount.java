// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the email and name typed
// into StandInSignInActivity with the id token StandInTokens made for them.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    /** The account id: stable for an email. */
    public String getId() {
        // A 28-character hash of the email, where the SDK gives Google's own account id.
        return StandInTokens.uid(email);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The stand-in screen takes no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + ", " + displayName + "}";
    }
}
