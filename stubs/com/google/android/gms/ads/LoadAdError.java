// Stand-in for the Google Mobile Ads SDK's LoadAdError (play-services-ads): the stand-in only ever
// gives "no fill".
package com.google.android.gms.ads;

/**
 * Message only, with no error code, unlike the SDK's.
 */
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
