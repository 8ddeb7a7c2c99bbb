/*
 * Polls the shared AuthSession.signedIn flag on a separate thread. Once the flag is true, it runs
 * GoogleSignInHelper.keepAlive on the activity's main thread.
 */
package app.tasks;

import app.auth.GoogleSignInHelper;
import app.resources.AuthSession;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Started by GoogleSignInHelper.autoLogin with (activity, handler) right after the stored-account
 * login was sent. That login's reply signs in later, on the main thread, so this waits for it
 * (10 s at most) and then keeps the new server session alive with the caller's handler, which gets
 * the keep-alive reply. A login that does not land in time ends it silently.
 */
public class PostLoginTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        // params must hold the activity at index 0 and the handler at index 1; any other types
        // throw ClassCastException.
        final Activity activity = (Activity) params[0];
        final Handler handler = (Handler) params[1];
        // The wait has a thread of its own: every AsyncTask of the app, each server request among
        // them, runs one after another on the executor this task came in on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks every 100 ms for up to 100 rounds, so the wait ends after about 10
                // seconds. An interrupt ends the thread with no keep-alive.
                for (int i = 0; i < 100 && !AuthSession.signedIn; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (AuthSession.signedIn) {
                    // keepAlive is posted to the UI thread, not called here. doInBackground has
                    // already returned, so the task itself finishes long before the wait does.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GoogleSignInHelper.keepAlive(activity, handler);
                        }
                    });
                }
            }
        }).start();
        return null;
    }
}
