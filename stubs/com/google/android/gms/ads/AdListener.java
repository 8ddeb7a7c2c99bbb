// Stand-in for the Google Mobile Ads SDK's AdListener (play-services-ads): the failure callback.
package com.google.android.gms.ads;

/**
 * Has only the failure callback; the SDK's AdListener also has onAdLoaded and others.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
