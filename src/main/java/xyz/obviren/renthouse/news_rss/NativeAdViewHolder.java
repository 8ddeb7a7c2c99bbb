/*
 * Holds a native ad layout and registers each of its asset views with the NativeAdView once, when
 * the holder is created. This lets the ad SDK know which child shows the headline, body, icon and
 * the other assets.
 */
package xyz.obviren.renthouse.news_rss;

import app.resources.IdRes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder
{

	private final NativeAdView adView;

	NativeAdViewHolder(View view)
	{
		super(view);

		// The layout must contain ad_view, or the next line throws.
		adView = view.findViewById(IdRes.ad_view);

		adView.setMediaView(adView.findViewById(IdRes.ad_media));
		adView.setHeadlineView(adView.findViewById(IdRes.ad_headline));
		adView.setBodyView(adView.findViewById(IdRes.ad_body));
		adView.setCallToActionView(adView.findViewById(IdRes.ad_call_to_action));
		adView.setIconView(adView.findViewById(IdRes.ad_icon));
		adView.setPriceView(adView.findViewById(IdRes.ad_price));
		adView.setStarRatingView(adView.findViewById(IdRes.ad_stars));
		adView.setStoreView(adView.findViewById(IdRes.ad_store));
		adView.setAdvertiserView(adView.findViewById(IdRes.ad_advertiser));
	}

	public NativeAdView getAdView()
	{
		return adView;
	}
}
