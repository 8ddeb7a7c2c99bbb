// Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads).
package com.google.android.gms.ads;

public class AdRequest {
    /** The SDK's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
