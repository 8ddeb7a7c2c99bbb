package app.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import app.resources.AuthSession;
import app.web.JsonParsers;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.WebServer;

/**
 * Signs a user in as the app does: the sign-in stand-in's screen, Firebase, the server's login
 * reply handed to GoogleSignInHelper.login.
 */
public final class TestSignIn {
    private TestSignIn() {
    }

    /** Starts the server stand-in (no users, no listings) at the app's server setting, signed out. */
    public static void startServer() throws IOException {
        System.setProperty("renthouse.server", "http://127.0.0.1:" + WebServer.start(0));
        signOut();
    }

    public static void stopServer() {
        WebServer.stop();
        signOut();
    }

    /** Signs out of the app and Firebase and clears the data stores (the Google stand-in keeps no account). */
    public static void signOut() {
        AuthSession.googleClient = null;
        AuthSession.signOut(null, null);
    }

    /** Signs out whoever is signed in, signs in this account on the host and returns its user number. */
    public static int signIn(final Activity host, String email, String name) {
        AuthSession.signOut(host, null);
        GoogleSignInHelper.initClient(host);
        assertTrue(GoogleSignInHelper.startSignIn(host));
        Intent signInIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(StandInSignInActivity.class, signInIntent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        GoogleSignInHelper.handleSignInResult(host, shadowOf(screen).getResultIntent(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 16778243)
                    GoogleSignInHelper.login(host, JsonParsers.parseMap((String) msg.obj));
            }
        });
        waitFor(() -> AuthSession.signedIn);
        return AuthSession.getUserNo();
    }

    /** Runs the main looper until the condition holds (server replies come from another thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
