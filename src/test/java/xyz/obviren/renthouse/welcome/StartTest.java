/*
 * Runs the launcher activity against a local web server and checks the welcome screen and its
 * sign-in flow. The server starts once for the class on a free loopback port, and its URL is set
 * in system properties; after each test the Firebase user and AuthSession's static fields are
 * cleared so the next test starts signed out. launch builds whatever the manifest names as
 * launcher, nextScreen pops and checks the next started intent, and signIn drives the sign-in
 * screen and feeds its result back. The tests cover the welcome screen's texts and image, the
 * own-data buttons before and after sign-in, sign-out, signing in again from a stored account, and
 * the map buttons.
 */
package xyz.obviren.renthouse.welcome;

import static app.auth.TestSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.GoogleSignInHelper;
import app.resources.AuthSession;
import app.web.JsonParsers;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import server.WebServer;

import xyz.obviren.renthouse.R;

/**
 * The start (README): the web server stand-in on loopback, then the launcher activity the manifest
 * names, its visible texts printed and its screen written to target/welcome.png. The other tests
 * sign in and out through the stand-ins and open each screen from its button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; start returns the port in use, which is
        // appended to the URL.
        String url = "http://127.0.0.1:" + WebServer.start(0);
        System.setProperty("renthouse.server", url);
        // The news feeds are asked of the same loopback server, not of the internet.
        System.setProperty("news.feed.base", url);
    }

    @AfterClass
    public static void stopServer() {
        WebServer.stop();
    }

    @After
    public void signOut() {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        // AuthSession's fields are static and outlive the activity, so they are reset here along
        // with the Firebase user.
        AuthSession.signedIn = false;
        AuthSession.accountId = null;
    }

    /** Launches whatever the manifest's MAIN/LAUNCHER intent names. */
    private static WelcomeActivity launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage finds the activity that declares MAIN and LAUNCHER; if none
        // does it returns null, and the next line fails.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Idling runs the work the activity posted during setup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast also checks that the launcher is WelcomeActivity.
        return (WelcomeActivity) activity;
    }

    private static void visibleTexts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped with all its children; text is collected depth
        // first in layout order, leaving out empty text.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = launch();
        View root = welcome.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        // The options menu is not part of the window's views here, so it is built on a RoboMenu by
        // calling create and then prepare, which may hide items; only the visible ones are listed.
        Menu menu = new RoboMenu(welcome);
        welcome.onCreateOptionsMenu(menu);
        welcome.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) texts.add("menu: " + menu.getItem(i).getTitle());
        System.out.println("Welcome screen:");
        for (String t : texts) System.out.println("  " + t);

        // The bitmap matches the laid-out decor view; createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/welcome.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());

        assertTrue(texts.contains(welcome.getString(R.string.rent_house)));
        assertTrue(texts.contains("menu: " + welcome.getString(R.string.menu_login)));
        // A non-empty file shows the screen was written.
        assertTrue(png.length() > 0);
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, as for an own-data button before sign-in.
        if (next == null) return null;
        // The intent must resolve to an activity in the manifest before its class name is
        // returned.
        assertNotNull(activity.getPackageManager().resolveActivity(next, 0)); // declared in the manifest
        return next.getComponent().getClassName();
    }

    /** Signs in as the user would: the sign-in button, the stand-in's screen, its result back. */
    private static void signIn(WelcomeActivity welcome, String email, String name) throws Exception {
        welcome.findViewById(R.id.btn_google_sign_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(welcome).getNextStartedActivityForResult();
        // The sign-in button must start its screen for a result with request code 9002.
        assertEquals(9002, request.requestCode);
        StandInSignInActivity screen = Robolectric.buildActivity(StandInSignInActivity.class, request.intent).setup().get();
        // The sign-in screen's content is a form whose children are the email field, the name
        // field and the button, in that order.
        LinearLayout form = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        // receiveResult matches the request by its intent and hands the screen's result code and
        // data back to the welcome activity.
        shadowOf(welcome).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Sign-in finishes asynchronously, so this waits until AuthSession records it.
        waitFor(() -> AuthSession.signedIn);
    }

    @Test
    public void signInThroughTheStandInsOpensTheOwnScreensThenSignOut() throws Exception {
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.btn_my_rent_data).performClick();
        // Before sign-in the button starts nothing.
        assertNull(nextScreen(welcome));

        signIn(welcome, "ann@example.com", "Ann");
        int userNo = AuthSession.getUserNo();
        // A signed-in user has a positive user number.
        assertTrue(userNo > 0);
        assertEquals("ann@example.com", AuthSession.getUserInfo().get("email"));
        assertEquals("ann@example.com", AuthSession.userEmail);
        // AuthSession's userId is the Firebase user's uid.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), AuthSession.userId);

        welcome.findViewById(R.id.btn_my_rent_data).performClick();
        // Each own-data button opens the manage screen for its kind.
        assertEquals("xyz.obviren.renthouse.rent.manage.MainActivity_Map_Manage_rent", nextScreen(welcome));
        welcome.findViewById(R.id.btn_my_sale_data).performClick();
        assertEquals("xyz.obviren.renthouse.salehouse.manage.MainActivity_Map_Manage_sale", nextScreen(welcome));
        welcome.findViewById(R.id.btn_my_userrequest_data).performClick();
        assertEquals("xyz.obviren.renthouse.userrequest.manage.MainActivity_Map_Manage_userrequest", nextScreen(welcome));
        welcome.findViewById(R.id.btn_my_info).performClick();
        Intent profile = shadowOf(welcome).getNextStartedActivity();
        assertEquals("xyz.obviren.renthouse.PersonInformation.PersonInformationActivity", profile.getComponent().getClassName());
        // The profile opens for the signed-in user's own number.
        assertEquals(userNo, profile.getIntExtra("i_select_uid", 0));

        // The sign-out's server reply has no handler to tell; it must not throw on OkHttp's thread.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // stderr is swapped for a buffer so output from the reply's thread can be caught; the
        // finally block restores it even if the wait throws.
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            welcome.findViewById(R.id.btn_google_sign_out).performClick();
            // Polls for up to two seconds and stops early as soon as "SessionPostTask" shows up.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end && !err.toString().contains("SessionPostTask")) Thread.sleep(10);
        } finally {
            System.setErr(stderr);
        }
        // The captured output is the failure message, so any stack trace is shown.
        assertFalse(err.toString(), err.toString().contains("SessionPostTask"));
        assertFalse(AuthSession.signedIn);
        // A signed-out session reports user number -1.
        assertEquals(-1, AuthSession.getUserNo());
        assertNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Signing in again with the stored account (autoLogin): PostLoginTask then keeps the new session alive. */
    @Test
    public void aStoredAccountSignsInAgainAndKeepsItsSession() throws Exception {
        WelcomeActivity welcome = launch();
        signIn(welcome, "bob@example.com", "Bob");
        int userNo = AuthSession.getUserNo();
        // Only the flag is cleared, so the account signIn stored is left for autoLogin.
        AuthSession.signedIn = false;

        List<Integer> heard = new ArrayList<>();
        // The handler records each reply code and, on 16778243, calls login with the reply's
        // parsed JSON.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what);
                if (msg.what == 16778243) GoogleSignInHelper.login(welcome, JsonParsers.parseMap((String) msg.obj));
            }
        };
        // autoLogin must return true with the account signIn left.
        assertTrue(GoogleSignInHelper.autoLogin(welcome, handler));
        // The wait ends on 16778242; 6291459 must have been heard by then too.
        waitFor(() -> heard.contains(16778242));
        assertTrue(heard.contains(6291459));
        assertTrue(AuthSession.signedIn);
        // Signing in again gives back the same user number.
        assertEquals(userNo, AuthSession.getUserNo());
    }

    @Test
    public void eachMapButtonOpensItsScreen() throws Exception {
        WelcomeActivity welcome = launch();
        welcome.findViewById(R.id.btn_rent_map).performClick();
        // Each map button opens its browse screen; nextScreen pops each intent, so each assertion
        // reads the one its own click started.
        assertEquals("xyz.obviren.renthouse.rent.view.MainActivity_Map_Rent", nextScreen(welcome));
        welcome.findViewById(R.id.btn_sale_map).performClick();
        assertEquals("xyz.obviren.renthouse.salehouse.view.MainActivity_Map_Sale", nextScreen(welcome));
        welcome.findViewById(R.id.btn_request_map).performClick();
        assertEquals("xyz.obviren.renthouse.userrequest.view.MainActivity_Map_userrequest", nextScreen(welcome));
    }
}
