// Stand-in for the Google Mobile Ads SDK's InterstitialAd (play-services-ads): the abstract members
// the app's own subclass overrides. The stand-in never loads one.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Lacks the SDK's static load method and InterstitialAdLoadCallback.
 */
public abstract class InterstitialAd {
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setImmersiveMode(boolean immersiveMode);

    public abstract void show(Activity activity);

    public abstract String getAdUnitId();

    public abstract ResponseInfo getResponseInfo();

    public abstract OnPaidEventListener getOnPaidEventListener();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);
}
