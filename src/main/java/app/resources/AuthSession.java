/*
 * Holds the signed-in user's session in static fields shared across the app: the Firebase and
 * Google sign-in handles, account and profile strings, a session id and a raw user-info map.
 * signOut ends both sign-ins and resets the account, profile, session and login-type fields to
 * their anonymous defaults. setSessionId and setUserInfo are the only writers of the two private
 * values, which the getters and getUserNo read back.
 */
package app.resources;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import data.DataStore;
import data.RentDataStore;

import java.util.HashMap;
import java.util.concurrent.Callable;

public abstract class AuthSession {
    public static FirebaseAuth firebaseAuth = null;
    public static FirebaseUser firebaseUser = null;
    public static boolean signedIn = false;
    public static String accountId = null;
    public static String userEmail = null;
    public static String userPhoto = null;
    public static String userId = null;
    public static String loginType = "anonymous";
    private static String sessionId = "";
    private static HashMap userInfo = null;
    public static GoogleSignInClient googleClient = null;
    /**
     * Firebase sign-out happens at once, but the Google sign-out finishes later on the activity's
     * listener. The callback therefore runs only when a Google client existed, and only after that
     * task completes; with no client it is never called. The fields below are cleared immediately,
     * without waiting for the task.
     */
    public synchronized static void signOut(final Activity act,final Callable callback) {
        if (FirebaseAuth.getInstance() != null
                && FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }
        if (googleClient != null) {
            googleClient.signOut().addOnCompleteListener(act, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task != null && task.getResult() != null) {
                        Void result = task.getResult();
                        Log.d("RentHouse", "signOut: onResult:" + result.toString());
                    }
                    try {
                        if (callback != null)
                            callback.call();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
        googleClient = null;

        accountId = null;
        DataStore.clear();
        RentDataStore.clear();
        signedIn = false;
        sessionId = "";
        if (userInfo != null) {
            userInfo.clear();
            userInfo = null;
        }
        loginType = "anonymous";
        userEmail = null;
        userId = null;
        userPhoto = null;
        System.gc();
    }
    public static String getSessionId() {
        return sessionId;
    }
    public static HashMap getUserInfo() {
        return userInfo;
    }
    public static void setSessionId(String id) {
        // Blank ids are stored as null, but signOut resets the id to "".
        if (id == null || id.trim().isEmpty())
            sessionId = null;
        else
            sessionId = id;
    }
    /**
     * Parses the user-info entry "no" as an int. It returns -1 when the map or the entry is
     * missing or the value is not a numeric String: "42" gives 42, "abc" gives -1.
     */
    public static int getUserNo() {
        if (userInfo == null)
            return -1;
        if (userInfo.get("no") == null)
            return -1;
        try {
            return Integer.parseInt((String) userInfo.get("no"));
        } catch (Exception e1) {
            e1.printStackTrace();
            return -1;
        }
    }
    public static synchronized boolean setUserInfo(HashMap hm) {
        if (hm == null) {
            Log.d("RentHouse","bypass hm = null.");
            return false;
        }
        // Maps with ten or fewer entries are refused as incomplete, leaving the previous user info
        // in place and returning false.
        if (hm.size() <= 10) {
            Log.d("RentHouse","bypass hm size=" + hm.size());
            return false;
        }
        userInfo = hm;
        return true;
    }
}
