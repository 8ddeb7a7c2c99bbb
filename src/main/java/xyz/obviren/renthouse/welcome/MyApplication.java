package xyz.obviren.renthouse.welcome;

import android.app.Application;

import app.ads.AppOpenAdManager;

/**
 * The application class named in the manifest. The app open ad manager registers itself for the
 * activity and process lifecycles, so nothing else needs to hold it.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenAdManager(this);
    }
}
