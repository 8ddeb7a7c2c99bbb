/*
 * Records whether sign-in, network and a last known location are ready in shared static flags,
 * then runs the given callback. checkAndRun sets networkOk once and sets authReady and
 * locationReady at once. For each of those two that is not ready, it posts a main-thread recheck
 * that updates the flag and runs the callback again after 6 or 5 seconds. The callback can
 * therefore run up to three times and must read the flags on every run rather than treat them as
 * final.
 */
package app.ads;

import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.LocationTracker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.Callable;

public abstract class StartupChecker {
    public static boolean networkOk, authReady,locationReady;

    public static boolean checkAndRun(Activity activity , Callable  call) {
        // A finishing activity returns false without touching the flags or running the callback.
        if (activity.isFinishing()) return false;

        // Auth counts as ready only when both the session flag and a Firebase current user are
        // present.
        if (AuthSession.signedIn == true && FirebaseAuth.getInstance().getCurrentUser() != null) {
            authReady = true;
        } else {
            authReady = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (AuthSession.signedIn != true || FirebaseAuth.getInstance().getCurrentUser() == null) {
                        authReady = false;
                    } else {
                        authReady = true;

                    }
                    if(call != null) {try {
                        call.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }}
                }
            }, 6000);
        }
        networkOk = AppUtils.isNetworkConnected(activity);

        if (LocationTracker.lastLocation == null) {
            locationReady = false;
            // The delayed check reads the location again and updates locationReady before rerunning
            // call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (LocationTracker.lastLocation == null) {
                        locationReady = false;

                    } else {
                        locationReady = true;
                    }
                    if(call != null) {try {
                        call.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }}
                }
            }, 5000);
        } else {
            locationReady = true;
        }
        // This immediate run sees the flags as they stand now; exceptions from call are printed
        // and swallowed here and in the delayed runs.
        if(call != null) {try {
            call.call();
        } catch (Exception e) {
            e.printStackTrace();
        }}
        return true;
    }
}
