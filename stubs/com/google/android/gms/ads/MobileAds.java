// Stand-in for the Google Mobile Ads SDK's MobileAds (play-services-ads): initialisation completes
// at once (there are no ad adapters to start) and calls back on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** No ad ever plays, so there is no sound to mute. */
    public static void setAppMuted(boolean muted) {
    }

    /** Test devices only matter to a real ad network. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
