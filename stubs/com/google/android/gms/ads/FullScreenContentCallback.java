// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (play-services-ads).
package com.google.android.gms.ads;

/**
 * No callbacks, unlike the SDK's.
 */
public abstract class FullScreenContentCallback {
}
