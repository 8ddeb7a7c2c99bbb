/*
 * Loads and shows an app open ad each time the whole app comes to the foreground. The constructor
 * hooks the instance into both the process lifecycle and the per-activity callbacks. Activity
 * starts and resumes keep currentActivity pointing at the screen in front, while the process
 * ON_START event calls showAdIfAvailable. When no ad is held, showAdIfAvailable calls loadAd, and
 * the load callback stores the ad and calls showAdIfAvailable again, so a foreground with no
 * cached ad shows one as soon as it arrives.
 */
package app.ads;

import app.resources.StringResources;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import xyz.obviren.renthouse.welcome.MyApplication;

public class AppOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppOpenAd.AppOpenAdLoadCallback loadCallback ;
    private AppOpenAd appOpenAd = null;
    private final MyApplication application ;
    public static boolean isShowingAd = false;
    public Activity currentActivity ;

    public AppOpenAdManager(final MyApplication myApplication) {
        this.application = myApplication;


        // Registering here means currentActivity is tracked from the moment the manager exists;
        // activities already running are not seen until their next start or resume.
        this.application.registerActivityLifecycleCallbacks(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // Skips a new request while an ad is already held, so repeated foregrounds do not start
        // overlapping loads.
        if (isAdAvailable() )return;
        if( application == null)return;
        // An empty ad unit id string turns loading off entirely.
        if(application.getString(StringResources.admob_unit_app_open_ads).isEmpty())return;

        if(isShowingAd) {
            Log.d("RentHouse", "bypass!　isShowingAd");
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        super.onAdLoaded(ad);
                        // The ad is stored before showing because showAdIfAvailable refuses to
                        // show while appOpenAd is null.
                        AppOpenAdManager.this.appOpenAd = ad;
                        AppOpenAdManager.this.showAdIfAvailable();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application, application.getString(StringResources.admob_unit_app_open_ads), request,
                 loadCallback);
    }
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if ( isShowingAd || !isAdAvailable()) {
            Log.d("RentHouse", "Can not show ad.");
            loadAd();
            return;
        }
        // Without a tracked activity the ad stays cached and is shown on a later foreground
        // instead.
        if( currentActivity != null  ) {
            appOpenAd.show(this.currentActivity);
            // A shown ad is spent; the next foreground loads a new one.
            appOpenAd = null;
        }else{
            Log.e("RentHouse" , "currentActivity==null" );
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume record the activity, so the reference follows whichever screen
        // came forward last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so destroying a background
        // activity keeps the visible one.
        if (currentActivity == activity)
            currentActivity = null;

    }
}
