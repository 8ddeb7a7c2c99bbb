package xyz.obviren.renthouse.func.viewer;

import B.c_2;

import K1.d_2;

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
	public static boolean recycleBitmap = false;//default won't recycle
	public static Bitmap cachedBitmap = null;
	public static String pendingTitle = "";
	public static String imageUrl = null;
	private d_2 zoomAttacher = null;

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
		if(iv == null)
			return;

		iv.setVisibility(View.VISIBLE);
		if (cachedBitmap != null && !cachedBitmap.isRecycled())
		{
			iv.setImageBitmap(cachedBitmap);
			iv.setVisibility(View.VISIBLE);
			iv.requestLayout();
			zoomAttacher = new d_2(iv);
			zoomAttacher.E(12.0f);
			zoomAttacher.F(1.0f);

			zoomAttacher.I();
		}
		else
		{
			if(imageUrl==null || imageUrl.trim().isEmpty())
			{
				if(zoomAttacher != null)
					zoomAttacher.m();

				zoomAttacher = null;
				iv.setVisibility(View.GONE);
			}
			else
			{
				Glide.with(this)
				.b()
				.z0(imageUrl)
				.S(MipmapRes.ic_launcher)
				.a(new A.f()
				.d0(new i.g(
					new r.x_2(),
					new r.F_2(16))))
				.r0(new c_2<Bitmap>()
				{
					@Override
					public void onResourceReady(Bitmap resource, C.d_2 transition)
					{
						showBitmap(resource, transition);
					}

					@Override
					public void onLoadFailed(Drawable errorDrawable)
					{
						super.onLoadFailed(errorDrawable);
						iv.setVisibility(View.GONE);
					}

					private void showBitmap(Bitmap bitmap, C.d_2 transition)
					{
						iv.setVisibility(View.VISIBLE);
						iv.setImageBitmap(bitmap);

						if(imageUrl != null && imageUrl.contains("map_public"))
							iv.setBackgroundColor(Color.parseColor("#29aae3"));

						iv.requestLayout();

						zoomAttacher = new d_2(iv);
						zoomAttacher.E(12.0f);
						zoomAttacher.F(1.0f);
						zoomAttacher.I();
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
		releaseResources();
	}

	private synchronized void releaseResources()
	{
		if (zoomAttacher != null)
		{
			zoomAttacher.m();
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
