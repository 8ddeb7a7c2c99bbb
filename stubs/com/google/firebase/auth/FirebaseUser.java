// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth): the signed-in user of the
// FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The stand-in sign-in takes no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
