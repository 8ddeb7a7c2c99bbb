package app.tasks;

import app.auth.GoogleSignInHelper;
import app.resources.AuthSession;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Started by GoogleSignInHelper.autoLogin with (activity, handler) right after the stored-account
 * login was sent. That login's reply signs in later, on the main thread, so this waits in the
 * background for it (10 s at most) and then keeps the new server session alive with the caller's
 * handler, which gets the keep-alive reply. A login that does not land in time ends it silently.
 */
public class PostLoginTask extends AsyncTask<Object, Void, Boolean> {
    private Activity activity;
    private Handler handler;

    @Override
    protected Boolean doInBackground(Object... params) {
        activity = (Activity) params[0];
        handler = (Handler) params[1];
        for (int i = 0; i < 100 && !AuthSession.signedIn; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return AuthSession.signedIn;
    }

    @Override
    protected void onPostExecute(Boolean signedIn) {
        if (signedIn) GoogleSignInHelper.keepAlive(activity, handler);
    }
}
