/*
 * Shows AdMob banner and interstitial ads in Android activities, skipping or hiding the ad view
 * when the activity is finishing, the device has no network, or, when asked, the screen is not
 * portrait. The public static entry points run those checks first. They then hand off either to
 * loadAdIntoView, for an AdView already in a layout, or through a posted Runnable to
 * loadAdaptiveBanner, which builds an AdView sized by computeAdSize inside a FrameLayout. Each
 * load path registers a test device id with MobileAds before requesting. A static counter, raised
 * by showBannerFromActivity, gates maybeShowInterstitial.
 */
package ads;

import app.resources.AppUtils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import xyz.obviren.renthouse.R;

@SuppressWarnings("ALL")
public class AdManager
{
    //*******************************************************************
    private static int interstitialShowCount = 0;

    //*******************************************************************
    static void invokeShowInterstitial(AdManager adManager, Activity activity, InterstitialAd interstitialAd)
    {
        // Static bridge that lets the anonymous InterstitialAd in maybeShowInterstitial reach the
        // private instance method showInterstitial of its enclosing manager.
        adManager.showInterstitial(activity, interstitialAd);
    }

    //*******************************************************************
    public static void initializeAds(Activity mainActivity)
    {
        if (mainActivity == null) { return; }
        // Skips SDK startup when the app id resource is blank after trimming, so a whitespace-only
        // id counts as missing.
        if (mainActivity.getString(R.string.appid).trim().isEmpty()) { return; } // error

        // Initialization finishes asynchronously, so ads are muted only once this listener fires,
        // not when initializeAds returns.
        MobileAds.initialize(mainActivity, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                MobileAds.setAppMuted(true);
            }
        });
    }

    //*******************************************************************
    private void showInterstitial(Activity __activity, InterstitialAd mInterstitialAd)
    {
        // A null activity or ad is ignored silently rather than reported.
        if (__activity == null) { return ; }
        if (mInterstitialAd == null) { return; }
        mInterstitialAd.show(__activity);
    }
    //*******************************************************************
    public static void showBannerInLayout(Activity activity, final FrameLayout adContainer, boolean enableInPortraitModeOnly)
    {
        if(activity == null || activity.isFinishing()){ return;}
        if(adContainer == null)   { return;}

        // With the portrait-only flag, landscape hides the container with GONE, so it takes no
        // space, and nothing is loaded.
        if(enableInPortraitModeOnly)
        {
            if(!AppUtils.isPortrait(activity)){ adContainer.setVisibility(View.GONE);return;}
        }

        if(!AppUtils.isNetworkConnected(activity)) { adContainer.setVisibility(View.GONE);return;}

        // Posting defers the load until after the container's pending layout pass, so
        // computeAdSize can read a measured width instead of falling back to the screen width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                AdManager.loadBanner(activity, adContainer);
            }
        });
    }
    //*******************************************************************
    public static void showBannerFromActivity(Activity mainActivity, boolean isShow_InterstitialAd, boolean enableInPortraitModeOnly)
    {
        if(mainActivity == null || mainActivity.isFinishing()){ return;}

        // May be null when the current layout has no view with this id; each later step checks for
        // that, and the interstitial path still runs without it.
        AdView mAdView = mainActivity.findViewById(R.id.adView);

        if(enableInPortraitModeOnly)
        {
            if(!AppUtils.isPortrait(mainActivity))
            {
                if(mAdView != null)
                    mAdView.setVisibility(View.GONE);
                return;
            }
        }

        if(!AppUtils.isNetworkConnected(mainActivity))
        {
            if(mAdView != null)
                mAdView.setVisibility(View.GONE);
            return;
        }

        try
        {
            AdManager adManager = new AdManager();
            if(mAdView != null) {
                // loadAdIntoView returns false for a finishing activity, no network or a null
                // view, and the banner is then hidden.
                if(!adManager.loadAdIntoView(mainActivity, mAdView)) { mAdView.setVisibility(View.GONE); }
            }



            // Tried after the banner request is queued, whether or not a banner view exists.
            if(isShow_InterstitialAd)
                adManager.maybeShowInterstitial(mainActivity);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(mAdView != null) mAdView.setVisibility(View.GONE);
        }
        // Raised on every call that passes the portrait and network checks, including calls whose
        // exception was caught; the early returns above leave it unchanged.
        interstitialShowCount++;
    }

    //*******************************************************************
    public static void loadAdView(Activity mainActivity, AdView mAdView, boolean enableInPortraitModeOnly)
    {
        if(mainActivity == null || mainActivity.isFinishing()){ return;}
        if(mAdView == null)   { return;}

        if(enableInPortraitModeOnly)
        {
            if(!AppUtils.isPortrait(mainActivity)){ mAdView.setVisibility(View.GONE);return;}
        }

        if(!AppUtils.isNetworkConnected(mainActivity)) { mAdView.setVisibility(View.GONE);return;}

        try
        {
            AdManager adManager = new AdManager();
            // A false result and a thrown exception both end with the view hidden.
            if (!adManager.loadAdIntoView(mainActivity, mAdView))  {  mAdView.setVisibility(View.GONE); }

        }
        catch(Exception e)
        {
            e.printStackTrace();  mAdView.setVisibility(View.GONE);
        }
    }

    //**********************************************************************************
    private static AdSize computeAdSize(Activity mainActivity, FrameLayout adContainer)
    {
        // Returns null only for a missing container, and the caller then stops before loading.
        if(adContainer == null) { return null;}

        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth is in pixels and is 0 before the first layout.
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) { adWidthPixels = outMetrics.widthPixels; }
        // Adaptive sizes take density-independent pixels: a 1080 px container at density 2.75
        // gives 392.7, truncated to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks the banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mainActivity, adWidth);
    }
    //*******************************************************************
    private static void loadAdaptiveBanner(Activity mainActivity, FrameLayout adContainer)
    {
        if(mainActivity == null || mainActivity.isFinishing()){ return;}
        if(adContainer == null)   { return;}
        try
        {
            // A fresh AdView is created on every call; removeAllViews below drops any earlier one,
            // so the container holds only this banner.
            BaseAdView mAdView = new AdView(mainActivity);

            mAdView.setAdUnitId(mainActivity.getString(R.string.admob_unit_id_320));

            adContainer.removeAllViews();
            adContainer.addView(mAdView);

            // Made visible before sizing, which undoes a GONE left by an earlier failed or
            // landscape call.
            if(!adContainer.isShown())
                adContainer.setVisibility(View.VISIBLE);
            AdSize adSize = AdManager.computeAdSize(mainActivity, adContainer);



            if (adSize == null) { return; }

            // The ad size has to be set before loadAd is called.
            mAdView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();

            android.content.res.Resources mResources = mainActivity.getResources();

            List<String> list = new ArrayList<>();
            list.add( mResources.getString(R.string.test_device_id_s23u));

            // setRequestConfiguration is global to MobileAds, so this test device list applies to
            // every later request, not only this banner.
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(list).build();
            MobileAds.setRequestConfiguration(configuration);
            mAdView.loadAd(adRequest);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Any failure while building or loading hides the whole container.
            if(adContainer != null) adContainer.setVisibility(View.GONE);
        }
    }

    //*******************************************************************
    static void loadBanner(Activity mainActivity, FrameLayout adContainer)
    {
        // Called from the Runnable posted by showBannerInLayout; the adaptive banner is the only
        // banner type built here.
        loadAdaptiveBanner(mainActivity, adContainer);
    }

    //*******************************************************************
    private boolean loadAdIntoView(Activity __activity, AdView adView)
    {
        if(__activity == null || __activity.isFinishing()){ return false;}

        if(!AppUtils.isNetworkConnected(__activity)) { return false;}

        if (adView == null)
        {
            Log.e("RentHouse", "adView is null.");
            return false;
        }

        try
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            android.content.res.Resources mResources = __activity.getResources();

            List<String> list = new ArrayList<>();
            list.add( mResources.getString(R.string.test_device_id_s23u));

            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(list).build();
            MobileAds.setRequestConfiguration(configuration);


            // Visibility and loadAd touch the view, so they are posted to the UI thread, while the
            // request is built on the calling thread. The ad then loads asynchronously after this
            // method returns.
            __activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    adView.setVisibility(View.VISIBLE);
                    adView.loadAd(adRequest );
                }
            });
        }
        catch(Exception e)
        {
            adView.setVisibility(View.GONE);
            e.printStackTrace();
            // On failure the user also sees a message containing the exception text.
            AppUtils.showMessage(__activity, "admob error: " + e.getLocalizedMessage());
        }
        // Reached after either the try or the catch, so true means the request was queued or an
        // exception was handled here, not that an ad loaded; false comes only from the three early
        // checks.
        return true;
    }
    //*******************************************************************
    public void maybeShowInterstitial(Activity mainActivity)
    {
        if(mainActivity == null || mainActivity.isFinishing())        { return;}
        if(!AppUtils.isNetworkConnected(mainActivity)) { return;}
        String InterstitialAd_Id = mainActivity.getString(R.string.admob_unit_id_InterstitialAd);
        // An empty interstitial unit id turns interstitials off entirely.
        if(InterstitialAd_Id.isEmpty()) { return; }


        // Gate on the static count: 0 passes because 0 % 3 == 0, 1 and 2 return, and any count of
        // 3 or more passes, since the modulo test is only reached below 3.
        if(interstitialShowCount < 3)
        {
            if(interstitialShowCount % 3 == 0){ } else return;
        }

        // Local InterstitialAd whose setters ignore their arguments and whose getters return null
        // or an empty unit id.
        InterstitialAd mInterstitialAd = new InterstitialAd()
        {
            @Override
            public void setFullScreenContentCallback(@Nullable FullScreenContentCallback fullScreenContentCallback)
            {

            }

            @Nullable
            @Override
            public FullScreenContentCallback getFullScreenContentCallback()
            {
                return null;
            }

            @Override
            public void setImmersiveMode(boolean b)
            {

            }

            @Override
            public void show(@NonNull Activity activity)
            {
                invokeShowInterstitial(AdManager.this, activity, this);
            }

            @NonNull
            @Override
            public String getAdUnitId()
            {
                return "";
            }

            @Nullable
            @Override
            public ResponseInfo getResponseInfo()
            {
                return null;
            }

            @Nullable
            @Override
            public OnPaidEventListener getOnPaidEventListener()
            {
                return null;
            }

            @Override
            public void setOnPaidEventListener(@Nullable OnPaidEventListener onPaidEventListener)
            {

            }
        };

        android.content.res.Resources mResources = mainActivity.getResources();

        List<String> list = new ArrayList<>();
        list.add( mResources.getString(R.string.test_device_id_s23u));

        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(list).build();
        // As on the banner paths, this replaces the global request configuration with the test
        // device list.
        MobileAds.setRequestConfiguration(configuration);

    }

    //*******************************************************************


}
