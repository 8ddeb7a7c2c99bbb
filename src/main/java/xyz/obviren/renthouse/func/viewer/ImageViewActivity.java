/*
 * Shows one image full screen with pinch zoom, taking its input from the static fields rather than
 * from the intent. onCreate uses cachedBitmap when it is still usable. Otherwise it loads imageUrl
 * through Glide as a cropped, rounded bitmap, and if there is no URL it hides the view. A
 * PhotoViewAttacher is attached only after a bitmap is on the view. The statics are shared by
 * every instance, so releaseResources clears them on back or when the activity finishes, and they
 * stay intact across a rotation.
 */
package xyz.obviren.renthouse.func.viewer;

import com.bumptech.glide.request.target.CustomTarget;

import uk.co.senab.photoview.PhotoViewAttacher;

import ads.AdManager;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.MipmapRes;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class ImageViewActivity extends AppCompatActivity
{
	/**
	 * When true, releaseResources also recycles cachedBitmap. A recycled bitmap can no longer be
	 * drawn anywhere, so leave this false while other code still shows that bitmap.
	 */
	public static boolean recycleBitmap = false;//default won't recycle
	/**
	 * Takes priority over imageUrl; a recycled bitmap is skipped and the URL path is used instead.
	 */
	public static Bitmap cachedBitmap = null;
	public static String pendingTitle = "";
	public static String imageUrl = null;
	/**
	 * Belongs to each instance, unlike the statics; it is replaced whenever a new bitmap arrives
	 * and cleaned up in releaseResources.
	 */
	private PhotoViewAttacher zoomAttacher = null;

	@Override
    protected void onStop()
	{
		super.onStop();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_image_viewer);

		// Back key handler
		OnBackPressedCallback backCallback = new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				// Back clears the static image state before finishing, so the next launch does not
				// show this image again. onDestroy also releases, which does no harm because every
				// field is checked before it is cleared.
				releaseResources();
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, backCallback);

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE);
        }

		final ImageView iv = findViewById(IdRes.iv);
		// Returning here also skips the ad banner at the end of onCreate.
		if(iv == null)
			return;

		iv.setVisibility(View.VISIBLE);
		if (cachedBitmap != null && !cachedBitmap.isRecycled())
		{
			iv.setImageBitmap(cachedBitmap);
			iv.setVisibility(View.VISIBLE);
			iv.requestLayout();
			zoomAttacher = new PhotoViewAttacher(iv);
			// Zoom ranges from the fitted size (1x) up to 12x.
			zoomAttacher.setMaximumScale(12.0f);
			zoomAttacher.setMinimumScale(1.0f);

			zoomAttacher.update();
		}
		else
		{
			if(imageUrl==null || imageUrl.trim().isEmpty())
			{
				if(zoomAttacher != null)
					zoomAttacher.cleanup();

				zoomAttacher = null;
				iv.setVisibility(View.GONE);
			}
			else
			{
				// Loads as a Bitmap so the manual target below can set it. CenterCrop runs before
				// RoundedCorners(16), so the rounding, in pixels, applies to the image that is
				// already cropped.
				Glide.with(this)
				.asBitmap()
				.load(imageUrl)
				.error(MipmapRes.ic_launcher)
				.apply(new com.bumptech.glide.request.RequestOptions()
				.transform(new com.bumptech.glide.load.MultiTransformation<Bitmap>(
					new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
					new com.bumptech.glide.load.resource.bitmap.RoundedCorners(16))))
				.into(new CustomTarget<Bitmap>()
				{
					@Override
					public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition)
					{
						showBitmap(resource, transition);
					}

					@Override
					public void onLoadFailed(Drawable errorDrawable)
					{
						super.onLoadFailed(errorDrawable);
						// A failure hides the view; the error drawable passed in here is not put
						// on it.
						iv.setVisibility(View.GONE);
					}

					private void showBitmap(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition)
					{
						iv.setVisibility(View.VISIBLE);
						iv.setImageBitmap(bitmap);

						// URLs containing "map_public" get a solid background behind the bitmap,
						// which shows through at the rounded corners and at any transparent
						// pixels.
						if(imageUrl != null && imageUrl.contains("map_public"))
							iv.setBackgroundColor(Color.parseColor("#29aae3"));

						iv.requestLayout();

						zoomAttacher = new PhotoViewAttacher(iv);
						zoomAttacher.setMaximumScale(12.0f);
						zoomAttacher.setMinimumScale(1.0f);
						// update() refits the zoom matrix to the bitmap just set.
						zoomAttacher.update();
					}

					@Override
					public void onLoadCleared(Drawable placeholder)
					{
					}
				});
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
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Calling finish() here lets onDestroy see isFinishing() and call releaseResources.
		if (id == IdRes.menu_exit
				|| id == IdRes.action_exit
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

		if (cachedBitmap != null)
		{
			if (recycleBitmap && !cachedBitmap.isRecycled())
				cachedBitmap.recycle();

			cachedBitmap = null;
		}

		if (pendingTitle != null)
			pendingTitle = null;

		if (imageUrl != null && !imageUrl.trim().isEmpty())
		{
			imageUrl = null;
		}
	}
}
