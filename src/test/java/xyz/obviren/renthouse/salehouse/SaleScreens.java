/*
 * Static helpers for the sale-house tests. start() must run first, because it creates the host
 * activity and the handler that every other call uses. API calls post their results to the handler
 * on the main looper. The handler copies each message into replies, and reply() waits for a
 * matching code, takes the first one, and empties the list. Dialog helpers read and press the
 * latest dialog, and next() opens the screen an activity started last.
 */
package xyz.obviren.renthouse.salehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.auth.TestSignIn;
import app.house.SaleHouseApi;
import app.resources.AuthSession;
import app.resources.LocationTrackerTest;
import app.web.JsonParsers;
import xyz.obviren.renthouse.salehouse.view.MainActivity_Map_Sale;

/** What the sale-house screen tests share: the server stand-in, sign-in, the device's place, replies and dialogs. */
public final class SaleScreens {
    /**
     * The saved sale houses are placed at this coordinate, and tests place the device here to
     * browse near them.
     */
    public static final LatLng PLACE = new LatLng(25.0330, 121.5654);
    /**
     * Copies of every message the handler receives, in the order they arrive. Each reply() empties
     * the list, so only one call's replies are kept at a time.
     */
    private static final List<Message> replies = new ArrayList<>();
    /**
     * A plain activity used as the context for sign-in and the API client.
     */
    private static Activity host;
    private static Handler handler;

    /** Starts the server stand-in with no users or listings and forgets any sign-in, list and place. */
    public static void start() throws Exception {
        TestSignIn.startServer();
        LocationTrackerTest.forgetTheDevice();
        MainActivity_Map_Sale.viewMode = 0;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
    }

    /** Signs in as the app does (TestSignIn) on the host screen, and returns the user's number. */
    public static int signIn(String email, String name) {
        AuthSession.googleClient = null;
        int userNo = TestSignIn.signIn(host, email, name);
        shadowOf(host).clearNextStartedActivities(); // the sign-in screen, already answered
        return userNo;
    }

    /** A sale house of the signed-in user at PLACE, sent through the app's API client. */
    public static int addSaleHouse(String title) {
        int userNo = AuthSession.getUserNo();
        // The call is expected to return null. The case number arrives later in the reply read
        // below, not as this return value.
        assertEquals(null, SaleHouseApi.saveSaleHouse(host, handler, userNo, -1, 1, 2, 1, 30.5f, "ping",
                12000000, 0, "TWD", 3, 12, title, "Near the park", 10, 3, 1, 2, 1, "3000",
                0, "", 0, "", "", 0, "", "", "Taiwan", "TW", "Taipei", "Xinyi", "110",
                0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0));
        // The reply's "no" field holds the new case number as a string. A missing field makes
        // parseInt fail the test.
        int caseNo = Integer.parseInt((String) reply(153092096).get("no"));
        // Saving the coordinate and street name is a second request, and it needs the case number
        // from the first one.
        assertTrue(SaleHouseApi.setSaleHouseGps(host, handler, userNo, caseNo, PLACE, "Xinyi Road", new HashMap()));
        // The server reports success as the string "true", not as a boolean.
        assertEquals("true", reply(153092101).get("result"));
        return caseNo;
    }

    /** The signed-in user's sale houses on the server. */
    public static ArrayList mySaleHouses() {
        assertTrue(SaleHouseApi.getMySaleHouses(host, handler, AuthSession.getUserNo()));
        HashMap reply = reply(153092098);
        // A reply without "data" is treated as an empty list, so a user with no listings gives
        // size 0 instead of an error.
        return reply.get("data") == null ? new ArrayList() : JsonParsers.parseList((String) reply.get("data"));
    }

    /** The device's last known place, as LocationManager's providers give it. */
    public static void placeDevice(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and enables GPS so the app's location lookup has a last
        // known fix to return.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager manager = shadowOf(app.getSystemService(LocationManager.class));
        manager.setLocationEnabled(true);
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper, waiting up to 10 s for the server's replies, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        TestSignIn.waitFor(condition);
    }

    private static HashMap reply(int what) {
        // The wait ends on the expected code or on the one other code accepted here. An unexpected
        // reply then fails at the assertion below instead of running to the timeout.
        await(() -> replies.stream().anyMatch(m -> m.what == what || m.what == 152043537));
        Message m = replies.stream().filter(r -> r.what == what || r.what == 152043537).findFirst().get();
        // Every stored reply is dropped, so each API call has to read its own reply before the
        // next call is made.
        replies.clear();
        // The payload is the assertion message, so a wrong code shows what the server actually
        // sent.
        assertEquals("" + m.obj, what, m.what);
        return JsonParsers.parseMap((String) m.obj);
    }

    /** The message of the dialog shown last, or "" if it has none. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the view that holds an AlertDialog's message text. A dialog
        // without it gives "".
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null || message.getText() == null ? "" : message.getText().toString();
    }

    /** Waits for a dialog whose message holds the text, then presses its button (DialogInterface.BUTTON_*). */
    public static void answerDialog(String text, int which) {
        await(() -> dialogText().contains(text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both AppCompat and framework AlertDialogs are handled, since the screens can show either
        // kind.
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        // Runs the looper so that whatever the button click set off has happened before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the activity started last, after checking it is the expected one. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with both class names if the activity started a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private SaleScreens() {
    }
}
