/*
 * Works like the Bitmap viewer, but uses Drawables, zooms only up to 8x and fades in and out with
 * window transitions. bindFullscreenClick is how a host screen uses it: it makes an ImageView open
 * this activity for a given URL. onCreate shows cachedDrawable if it is set. Otherwise Glide loads
 * imageUrl straight into the ImageView with a crossfade, and the request listener attaches the
 * zoom handler. releaseResources clears the shared static state when the user backs out or the
 * activity finishes.
 */
package xyz.obviren.renthouse.func.viewer;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoViewAttacher;

import ads.AdManager;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Fade;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ImageViewActivity_Glide extends AppCompatActivity
{
	/**
	 * Shown directly when non-null, ahead of imageUrl; releaseResources only drops the reference.
	 */
	public static Drawable cachedDrawable = null;
	public static String pendingTitle = "";
	public static String imageUrl = null;
	private PhotoViewAttacher zoomAttacher = null;

	@Override
    protected void onStop()
	{
		super.onStop();
    }

	public static void bindFullscreenClick(final Activity hostActivity,
										   final ImageView iv, final String url)
	{
		// Returns if the host is gone, or if the view or URL is missing or blank, so no listener
		// is set in those cases.
		if(hostActivity==null || hostActivity.isFinishing())
		{
			Log.e("RentHouse","Activity==null");
			return;
		}

		if(iv==null || url == null || url.trim().isEmpty())
		{
			Log.e("RentHouse","error at iv or url==null.");
			return;
		}

		// The URL is captured at bind time and written to the static imageUrl only on click, so
		// several bound thumbnails each open their own image. Example: bind A and B, then tap B,
		// and imageUrl becomes B's URL.
		iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.setClass(hostActivity, ImageViewActivity_Glide.class);
				ImageViewActivity_Glide.imageUrl = url;
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				hostActivity.startActivity(i,
						ActivityOptions.makeSceneTransitionAnimation(hostActivity).toBundle());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which throws once content has
		// been added; the fades need FEATURE_ACTIVITY_TRANSITIONS.
		getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		getWindow().setEnterTransition(new Fade());
		getWindow().setExitTransition(new Fade());
		setContentView(LayoutRes.activity_image_viewer);
		// Back key handler
		OnBackPressedCallback backCallback = new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				releaseResources();
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, backCallback);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE);
        }

		final ImageView iv = findViewById(IdRes.iv);
		if(iv == null)
			return;

		if (cachedDrawable != null)
		{
			iv.setImageDrawable(cachedDrawable);
			iv.setVisibility(View.VISIBLE);
			iv.requestLayout();
			zoomAttacher = new PhotoViewAttacher(iv);
			zoomAttacher.setMaximumScale(8.0f);
			zoomAttacher.setMinimumScale(1.0f);

			zoomAttacher.update();
		}
		else
		{
			if(imageUrl==null || imageUrl.trim().isEmpty())
			{
				if(zoomAttacher != null)
					zoomAttacher.cleanup();

				iv.setVisibility(View.GONE);
			}
			else
			{
				// into(iv) lets Glide set the drawable and run the crossfade itself; the listener
				// is used only to set up zoom.
				Glide.with(this)
						.load(imageUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.listener(new RequestListener<Drawable>()
						{
							@Override
							public boolean onLoadFailed(GlideException e, Object model,
														Target<Drawable> target, boolean isFirstResource)
							{
								// Returning false lets Glide pass the failure on to the ImageView
								// target as usual.
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model,
														   Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
							{
								return handleReady(resource, model, target, dataSource, isFirstResource);
							}

							// Returns false so Glide still hands the drawable to iv. Returning
							// true would mark the result as handled and leave the view without the
							// image.
							private boolean handleReady(Drawable drawable, Object model,
														Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
							{
								zoomAttacher = new PhotoViewAttacher(iv);
								zoomAttacher.setMaximumScale(8.0f);
								zoomAttacher.setMinimumScale(1.0f);

								zoomAttacher.update();
								return false; // allow Glide to continue
							}
					   }).into(iv);
			}
		}
		FrameLayout adContainerView = findViewById(IdRes.ad_view_container);
		AdManager.showBannerInLayout(this, adContainerView, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.menu_imageviewer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// findItem returns null for ids the menu lacks, so menu_imageviewer must hold both items
		// or setVisible throws. Lock and unlock are always hidden in this viewer.
		MenuItem itemLock = menu.findItem(IdRes.action_lock);
		MenuItem itemUnlock = menu.findItem(IdRes.action_unlock);

		itemLock.setVisible(false);
		itemUnlock.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Only menu_exit and home finish here; finishing makes onDestroy release the static state.
		if (id == IdRes.menu_exit
				|| id == android.R.id.home)
		{
			// Navigation/back or explicit Exit => behave like Back
			finish();
		}

		this.invalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A screen recreated on rotation shows the same image again.
		if (isFinishing())
			releaseResources();
	}

	private synchronized void releaseResources()
	{
		if (zoomAttacher != null)
		{
			zoomAttacher.cleanup();
			zoomAttacher = null;
		}

		if (cachedDrawable != null)
			cachedDrawable = null;

		if (pendingTitle != null)
			pendingTitle = null;

		// imageUrl is cleared even when blank, unlike the Bitmap viewer, which keeps a blank
		// value.
		if (imageUrl != null)
		{
			imageUrl = null;
		}
	}
}
