// Stand-in for the Google Mobile Ads SDK's ResponseInfo (play-services-ads).
package com.google.android.gms.ads;

/**
 * No accessors, unlike the SDK's.
 */
public final class ResponseInfo {
    private ResponseInfo() {
    }
}
