/*
 * Helpers shared by the user request screens' tests: they prepare the test server and the device
 * location, add requests through the app's own API client, and read or answer the newest dialog.
 * API calls report back through Replies, a main-looper handler whose await idles until the wanted
 * reply code arrives and returns its text. Callers must await each reply before a call that needs
 * its result, as addRequest does with the case number before placing the request.
 */
package xyz.obviren.renthouse.userrequest;

import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.TestSignIn;
import app.house.RentRequests;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.LocationTracker;
import app.resources.LocationTrackerTest;
import app.web.JsonParsers;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What the request screens' tests share: the server stand-in, a signed-in user, the device's place and the dialogs. */
public final class RequestTests {
    public static final LatLng PLACE = new LatLng(25.0330, 121.5654);

    /** Starts the server stand-in, signed out; no location is known yet. */
    public static void start() throws Exception {
        TestSignIn.startServer();
        LocationTrackerTest.forgetTheDevice();
        // retryCount is static, so it is put back to 0 here; a count left by an earlier test in
        // the same JVM would otherwise carry over.
        LocationTracker.retryCount = 0;
    }

    /** Signs in as the app does (TestSignIn) on the given screen, which is left with no started screen. */
    public static int signIn(Activity activity, String email, String name) {
        int userNo = TestSignIn.signIn(activity, email, name);
        shadowOf(activity).clearNextStartedActivities(); // the sign-in screen, already answered
        return userNo;
    }

    /** Adds a request with its place through the app's API client as the signed-in user; returns its case number. */
    public static int addRequest(Activity activity, String title, LatLng place) throws Exception {
        // A fresh Replies per request keeps replies from earlier calls out of these awaits.
        Replies replies = new Replies();
        // Only the title changes between callers; the other values are fixed, so every added
        // request has the text "Near Taipei 101", which the detail screen later shows as its
        // address.
        RentRequests.addOrUpdate(activity, replies, -1, AuthSession.getUserNo(), 1, 0, 0, 1, title, "Quiet street", "",
                8f, "ping", 12000, "TWD", "Taiwan", "TW", "Near Taipei 101", "2026-03",
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The reply body is a JSON object whose "no" field, a string, is the new case number;
        // await throws instead if the error code came first.
        int no = Integer.parseInt((String) JsonParsers.parseMap(replies.await(153092096)).get("no"));
        // The place is attached in a second call that needs the case number from the first, so the
        // two calls must run in this order.
        RentRequests.setGpsLocation(activity, replies, AuthSession.getUserNo(), no, place, "Songren Road", new HashMap());
        // This reply is only awaited, not read, but an error reply still fails the test here.
        replies.await(153092101);
        return no;
    }

    /** The device's location provider has a fix at the place, and the app may read it. */
    public static void setDeviceLocation(LatLng place) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the app can read the fix whichever of the two
        // it checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place.latitude);
        fix.setLongitude(place.longitude);
        // The fix is stamped with the current time rather than left at zero.
        fix.setTime(System.currentTimeMillis());
        // simulateLocation makes the fix the provider's last known location and passes it to
        // registered listeners.
        shadowOf(manager).simulateLocation(fix);
    }

    /** The screen's current list once it has rows' adapter, else null (a reply replaces the list fragment). */
    public static ListView listed(Activity screen) {
        ListView list = screen.findViewById(IdRes.lv_frag1);
        // Returns null until the list has an adapter, so idleUntil can poll it; because the
        // fragment can be replaced, callers look the list up again after waiting.
        return list == null || list.getAdapter() == null ? null : list;
    }

    /** Waits for the newest dialog to show a message containing the text. */
    public static void awaitDialog(String text) throws InterruptedException {
        try {
            idleUntil(() -> dialogMessage().contains(text));
        } catch (AssertionError e) {
            // idleUntil gives up with an AssertionError; it is rethrown naming both the expected
            // text and what the dialog shows instead.
            throw new AssertionError("no dialog \"" + text + "\"; the dialog shows \"" + dialogMessage() + "\"");
        }
    }

    /**
     * Text of the newest dialog's message view; it is empty when there is no dialog, it is not
     * showing, or it has no message view, so awaitDialog keeps polling instead of failing on null.
     */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Presses the newest dialog's positive button. */
    public static void pressOk() {
        // android.R.id.button1 is an AlertDialog's positive button; this throws if no dialog has
        // been shown yet.
        View button = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        button.performClick();
        // Idling the main looper runs whatever the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A handler that keeps the replies it receives. */
    public static class Replies extends Handler {
        private final List<Message> received = new ArrayList<>();

        public Replies() {
            // Bound to the main looper, so replies are handled on the looper the tests idle.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the message once handleMessage returns.
            received.add(Message.obtain(msg));
        }

        /**
         * Waits for the asked code or 152043537, takes the first match in arrival order and clears
         * every kept message so none can answer a later await; for example await(153092096) with a
         * 152043537 message kept fails with that message's obj, while the asked code arriving
         * first returns its obj as a string.
         */
        public String await(int what) throws InterruptedException {
            idleUntil(() -> received.stream().anyMatch(m -> m.what == what || m.what == 152043537));
            Message reply = received.stream().filter(m -> m.what == what || m.what == 152043537).findFirst().get();
            received.clear();
            if (reply.what != what) throw new AssertionError("error: " + reply.obj);
            return (String) reply.obj;
        }
    }
}
