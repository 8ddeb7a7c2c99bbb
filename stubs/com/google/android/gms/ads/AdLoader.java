// Stand-in for the Google Mobile Ads SDK's AdLoader (play-services-ads), as the news list's native
// ads call it: every load fails with a "no fill" LoadAdError, given to the AdListener on the main
// thread, so no native ad is ever handed to the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK requests an ad from the network here; this only ever reports no fill.
     */
    public void loadAd(AdRequest request) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(
                    new LoadAdError("No fill.")));
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped, as no native ad is ever made here.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
