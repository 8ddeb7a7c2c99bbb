/*
 * Drives Google sign-in through Firebase and keeps the app's login state in static AuthSession
 * fields and shared preferences. initClient builds the Google client, and startSignIn launches its
 * sign-in intent with request code 9002. The returned intent goes to handleSignInResult, which
 * signs in to Firebase through firebaseAuthWithGoogle. Only when Firebase succeeds does it call
 * handleSignedInAccount, which registers the ID token with the server and stores the email and
 * token. autoLogin later reuses that stored token through loginWithStoredAccount, keepAlive pings
 * only for a complete session, and signOut blanks the stored fields.
 */
package app.auth;

import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.StringResources;
import app.resources.TokenConfig;
import app.house.AppRequests;
import app.tasks.PostLoginTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.HashMap;
import java.util.concurrent.Callable;

public abstract class GoogleSignInHelper {
    /**
     * Does nothing for a null or finishing activity. Stored fields are overwritten with "" rather
     * than removed. deleteFmToken reads getUserNo() before AuthSession.signOut runs.
     */
    public static synchronized void signOut(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            AppUtils.putPrefString(activity, "edt_tel", "");
            AppUtils.putPrefString(activity, "edt_birthday", "");
            AppUtils.putPrefString(activity, "edt_password", "");
            AppUtils.putPrefString(activity, "edt_email", "");
            AppUtils.putPrefString(activity, TokenConfig.googleTokenId, "");
            AppRequests.deleteFmToken(activity, null, AuthSession.getUserNo());
            AuthSession.signOut(activity, null);
            String logoutText = activity.getString(StringResources.menu_logout);
            StringBuilder sb = new StringBuilder();
            sb.append(logoutText);
            sb.append(" ok. ");
            // Only a non-blank message is appended, so a null or "  " message leaves just the
            // logout text followed by " ok. ".
            if (message != null && !message.trim().isEmpty()) {
                sb.append(message);
            }
            // The snackbar is anchored to the activity's rel_all view.
            AppUtils.showSnackbar(activity, sb.toString(), activity.findViewById(IdRes.rel_all));
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Does nothing unless activity, intent and handler are all non-null; every failure is reported
     * to the user and ends the call.
     */
    public static void handleSignInResult(final Activity activity, Intent intent, final Handler handler) {
        if (activity != null && intent != null && handler != null) {
            try {
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                // A null result falls through to the Task path; only a result with a non-success
                // status stops here.
                if (signInResult != null && !signInResult.getStatus().isSuccess()) {
                    AppUtils.showMessage(activity, "error: " + signInResult.getStatus().getStatusMessage());
                    return;
                }
                final Task<GoogleSignInAccount> accountTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
                // getResult(ApiException.class) throws ApiException when the account task failed,
                // which the catch below reports. The callable runs later, only after Firebase
                // sign-in succeeds, and then hands the same account to handleSignedInAccount.
                if (!firebaseAuthWithGoogle(activity, accountTask.getResult(ApiException.class), new Callable<Void>() {
                    @Override // java.util.concurrent.Callable
                    public Void call() {
                        GoogleSignInHelper.handleSignedInAccount(activity, accountTask.getResult(), handler);
                        return null;
                    }
                })) {
                    // Reached only when firebaseAuthWithGoogle got a null activity or account; a
                    // true return means the Firebase request was started, not that it succeeded.
                    AppUtils.showMessage(activity, "error at firebaseAuthWithGoogle().");
                    Log.e("RentHouse", "error at firebaseAuthWithGoogle().");
                    return;
                }
                return;
            } catch (ApiException e) {
                String failure = "Google sign in failed: " + e.getLocalizedMessage();
                Log.e("RentHouse", failure);
                AppUtils.showMessage(activity, "error: " + failure);
                return;
            }
        }
    }

    public static synchronized boolean autoLogin(Activity activity, Handler handler) {
        // An existing session returns true at once, before the activity or the network is checked.
        if (AuthSession.signedIn) {
            Log.d("RentHouse", "bypass! auto_login due to already login.");
            return true;
        } else if (activity != null && !activity.isFinishing() && AppUtils.isNetworkConnected(activity)) {
            // A stored login is only tried while Firebase still has a current user.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                AppUtils.showMessage(activity, activity.getString(StringResources.str_no_login_signin_remind));
                return false;
            }
            String storedEmail = AppUtils.getPrefString(activity, "edt_email", "");
            // A blank stored email means there is no earlier login to restore, so the method
            // returns false without a server call.
            if (storedEmail != null && !storedEmail.trim().isEmpty()) {
                boolean loggedIn = loginWithStoredAccount(activity, handler);
                // A failed stored login clears the session first, but PostLoginTask and message
                // 6291459 are still sent either way. The return value is the stored-login result.
                if (!loggedIn) {
                    AuthSession.signOut(activity, null);
                }
                new PostLoginTask().execute(activity, handler);
                if (handler != null) {
                    Message message = new Message();
                    message.what = 6291459;
                    handler.sendMessage(message);
                }
                return loggedIn;
            }
            Log.d("RentHouse", "bypass, no previous login data.");
            return false;
        } else {
            // A null activity returns false silently. Any other case reaching here, offline or a
            // finishing activity, shows the no-internet message.
            if (activity != null) {
                AppUtils.showMessage(activity, activity.getString(StringResources.no_internet_connection));
            }
            return false;
        }
    }

    public static boolean loginWithStoredAccount(Activity activity, Handler handler) {
        // Reads the token that handleSignedInAccount saved; a blank token returns false without
        // contacting the server.
        String storedToken = AppUtils.getPrefString(activity, TokenConfig.googleTokenId, "");
        if (storedToken == null || storedToken.trim().isEmpty()) {
            return false;
        }
        return AppRequests.login(activity, handler, storedToken);
    }

    public static synchronized boolean keepAlive(Activity activity, Handler handler) {
        if (activity != null && !activity.isFinishing() && AppUtils.isNetworkConnected(activity)) {
            // All four session conditions must hold; otherwise no request is sent and false is
            // returned.
            if (AuthSession.signedIn && AuthSession.getUserNo() > 0 && AuthSession.getSessionId() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
                if (!AppRequests.keepAlive(activity, handler)) {
                    Log.d("RentHouse", activity.getString(StringResources.keepalive_false));
                    return false;
                }
                return true;
            }
            Log.d("RentHouse", "No login, bypass keep alive. ");
            return false;
        }
        return false;
    }

    public static boolean firebaseAuthWithGoogle(final Activity activity, GoogleSignInAccount googleSignInAccount, final Callable callable) {
        if (activity != null && googleSignInAccount != null) {
            Log.d("RentHouse", "firebaseAuthWithGoogle:" + googleSignInAccount.getId());
            // The credential carries only the ID token, with a null access token. The listener is
            // registered against the activity, so the result arrives asynchronously after this
            // method has already returned true.
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null)).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override // com.google.android.gms.tasks.OnCompleteListener
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.d("RentHouse", "FirebaseAuth: signInWithCredential is success.");
                        try {
                            // Exceptions thrown by the callable are printed and swallowed, so the
                            // caller is never told about them.
                            callable.call();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Log.e("RentHouse", "FirebaseAuth: signInWithCredential is failure: ", task.getException());
                    // On failure the task's exception message is shown to the user.
                    AppUtils.showMessage(activity, "error at login: " + task.getException().getLocalizedMessage());
                }
            });
            return true;
        }
        return false;
    }

    public static boolean startSignIn(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Returns false when initClient has not produced a client, or when an accountId is already
        // held.
        if (AuthSession.googleClient != null) {
            if (AuthSession.accountId != null) {
                Log.d("RentHouse", "bypass! does not need to get google_token_id again. ");
                return false;
            }
            // The result returns through the activity's onActivityResult with request code 9002.
            activity.startActivityForResult(AuthSession.googleClient.getSignInIntent(), 9002);
            return true;
        }
        return false;
    }

    public static boolean initClient(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Repeat calls keep the first client.
        if (AuthSession.googleClient != null) {
            return true;
        }
        try {
            // The ID token request targets server_client_id, and the email request supplies the
            // address that handleSignedInAccount requires.
            AuthSession.googleClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(activity.getString(StringResources.server_client_id)).requestEmail().build());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns true even when building the client throws. googleClient then stays null, so
            // startSignIn returns false.
            return true;
        }
    }

    public static void handleSignedInAccount(Activity activity, GoogleSignInAccount googleSignInAccount, Handler handler) {
        if (activity != null && googleSignInAccount != null && handler != null) {
            // A null token shows "Login fail" with the account text. A blank token returns
            // silently at the next check.
            if (googleSignInAccount.getIdToken() != null) {
                String idToken = googleSignInAccount.getIdToken();
                if (idToken == null || idToken.trim().isEmpty()) {
                    return;
                }
                String email = googleSignInAccount.getEmail();
                String displayName = googleSignInAccount.getDisplayName();
                String photoUrl = String.valueOf(googleSignInAccount.getPhotoUrl());
                // An email is required; without one the user sees an error and nothing is stored.
                if (email != null && !email.trim().isEmpty()) {
                    if (!AppRequests.sendGoogleLogin(activity, handler, idToken, email, displayName, photoUrl)) {
                        Log.e("RentHouse", "error at send_jsp_request_create_or_update_account_by_google_sign_in.");
                        return;
                    }
                    // The email, token and accountId are saved only after the server accepts the
                    // login. A set accountId later makes startSignIn skip the sign-in intent.
                    AppUtils.putPrefString(activity, "edt_email", email);
                    AuthSession.accountId = idToken;
                    AppUtils.putPrefString(activity, TokenConfig.googleTokenId, idToken);
                    return;
                }
                AppUtils.showMessage(activity, activity.getString(StringResources.str_error) + ". no email.");
                return;
            }
            AppUtils.showMessage(activity, "Login fail: " + googleSignInAccount.toString());
        }
    }

    public static synchronized void login(Activity activity, HashMap userMap) {
        if (activity != null && userMap != null) {
            // Skips work only when a session and a Firebase user both exist; either one missing
            // triggers a fresh login.
            if (!AuthSession.signedIn || FirebaseAuth.getInstance().getCurrentUser() == null) {
                if (AuthSession.googleClient == null) {
                    initClient(activity);
                }
                // Without an accountId, the method continues only if the sign-in intent was
                // launched. It then reads the current Firebase user straight away, without waiting
                // for that sign-in result.
                if (AuthSession.accountId == null && !startSignIn(activity)) {
                    return;
                }
                AuthSession.firebaseAuth = FirebaseAuth.getInstance();
                AuthSession.firebaseUser = AuthSession.firebaseAuth.getCurrentUser();
                // No Firebase user yet means the session is cleared and the user is reminded to
                // sign in.
                if (AuthSession.firebaseUser == null) {
                    AuthSession.signOut(activity, null);
                    AppUtils.showMessage(activity, activity.getString(StringResources.str_no_login_signin_remind));
                    return;
                }
                AuthSession.loginType = GoogleAuthProvider.PROVIDER_ID;
                AuthSession.userEmail = AuthSession.firebaseUser.getEmail();
                AuthSession.userId = AuthSession.firebaseUser.getUid();
                if (AuthSession.firebaseUser.getPhotoUrl() != null) {
                    AuthSession.userPhoto = AuthSession.firebaseUser.getPhotoUrl().toString();
                } else {
                    AuthSession.userPhoto = null;
                }
                // signedIn is set only when setUserInfo accepts the map; the stored email then
                // comes from the map's "email" key.
                if (AuthSession.setUserInfo(userMap)) {
                    AuthSession.signedIn = true;
                    if (userMap.get("email") != null) {
                        AppUtils.putPrefString(activity, "edt_email", (String) userMap.get("email"));
                    }
                }
                // The options menu is rebuilt after every attempt, successful or not, so it
                // matches the current state.
                activity.invalidateOptionsMenu();
                return;
            }
            Log.d("RentHouse", "bypass login..(Duplicate)");
        }
    }
}
