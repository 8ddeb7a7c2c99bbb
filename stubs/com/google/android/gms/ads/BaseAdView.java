// Stand-in for the Google Mobile Ads SDK's BaseAdView (play-services-ads): a plain, empty view. No
// ad network is reachable, so every load is a "no fill" and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here, where the SDK's view keeps the id and size for loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** No fill: the callers set no ad listener, so there is no one to tell and nothing to show. */
    public void loadAd(AdRequest request) {
    }
}
