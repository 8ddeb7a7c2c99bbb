// Stand-in for the Google Mobile Ads SDK's NativeAd (play-services-ads): the members the news list
// calls. The stand-in's AdLoader never makes one.
package com.google.android.gms.ads.nativead;

/**
 * Only getHeadline, unlike the SDK's.
 */
public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getHeadline();
}
