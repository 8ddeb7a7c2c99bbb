/*
 * Shows the news list, loading one native ad when the adapter is built and inserting it into the
 * same list. Rows are told apart by the class of their item: a NativeAd gets the ad layout, and
 * anything else is cast to NewsItem. A tap on a news row looks up its entry in NewsStore's map by
 * key to get the link, then opens it through AppUtils.
 */
package xyz.obviren.renthouse.news_rss;

import app.resources.AppUtils;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringResources;

import news.NewsStore;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashMap;
import java.util.List;

/**
 * The news rows (NewsItem), with a native ad row put in after the first ITEMS_BEFORE_AD rows once
 * one loads. Tapping a news row offers to open its link in the browser.
 */
class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final int NEWS_ITEM_VIEW_TYPE = 0;
	private static final int NATIVE_AD_VIEW_TYPE = 1;
	private static final int ITEMS_BEFORE_AD = 8;

	private final FragmentActivity activity;
	/**
	 * Raw list shared with the caller; the ad is inserted into it, so the caller's list holds the
	 * ad too.
	 */
	private final List items;

	NewsAdapter(FragmentActivity activity, List items)
	{
		this.activity = activity;
		this.items = items;

		// The ad request starts in the constructor, so each new adapter asks for its own ad.
		new AdLoader.Builder(activity, activity.getString(StringResources.admob_unit_id_nativeAds))
			.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(NativeAd nativeAd)
				{
					// With 5 news rows the ad goes at 5, the end; with 20 it goes at 8, after the
					// first eight.
					int position = Math.min(ITEMS_BEFORE_AD, NewsAdapter.this.items.size());
					NewsAdapter.this.items.add(position, nativeAd);
					// Only the inserted row is announced, so the existing rows keep their views.
					notifyItemInserted(position);
				}
			})
			.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError error)
				{
					// After a failed load the list holds news rows only.
					Log.d("RentHouse", "native ad: " + error.getMessage());
				}
			})
			.build()
			.loadAd(new AdRequest.Builder().build());
	}

	static class NewsViewHolder extends RecyclerView.ViewHolder
	{
		final TextView name;
		final TextView date;

		NewsViewHolder(View view)
		{
			super(view);
			name = view.findViewById(IdRes.menu_item_name);
			// The date goes into the view with the id menu_item_price.
			date = view.findViewById(IdRes.menu_item_price);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		return items.get(position) instanceof NativeAd ? NATIVE_AD_VIEW_TYPE : NEWS_ITEM_VIEW_TYPE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == NATIVE_AD_VIEW_TYPE)
			return new NativeAdViewHolder(inflater.inflate(LayoutRes.ad_unified, parent, false));
		return new NewsViewHolder(inflater.inflate(LayoutRes.news_menu_apapter_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof NativeAdViewHolder) {
			NativeAd nativeAd = (NativeAd) items.get(position);
			((TextView) holder.itemView.findViewById(IdRes.ad_headline)).setText(nativeAd.getHeadline());
			((NativeAdViewHolder) holder).getAdView().setNativeAd(nativeAd);
			return;
		}

		final NewsItem item = (NewsItem) items.get(position);
		NewsViewHolder row = (NewsViewHolder) holder;
		row.name.setText(item.getTitle());
		row.date.setText(item.getDate());
		row.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The entry is looked up at tap time, using the time key the row was built with.
				HashMap news = NewsStore.getNewsMap().get(item.getKey());
				AppUtils.openExternalUrl(activity, (String) news.get("Link"), item.getTitle(), true, false, false);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}
}
