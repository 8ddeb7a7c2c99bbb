/*
 * Helpers that the rent-screen tests call to set up and drive a rental flow. start brings up
 * TestSignIn's server, clears LocationTrackerTest's remembered device and places the device by
 * granting location permissions and setting a GPS last known location. addRental walks the editor
 * and then the map screen, so start and signIn must come first to give it a device place and a
 * signed-in user. The dialog helpers read Robolectric's latest dialog, so they act on whatever was
 * shown most recently.
 */
package xyz.obviren.renthouse.rent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.auth.TestSignIn;
import app.resources.IdRes;
import app.resources.LocationTrackerTest;
import app.resources.StringResources;
import xyz.obviren.renthouse.rent.edit.Addnew_or_Modify;
import xyz.obviren.renthouse.rent.edit.MapSelect;

/** What the rent screen tests share: the server stand-in, a signed-in user, the device place, waiting. */
public final class RentFlow {
    /**
     * Private and empty, so the class only holds static helpers.
     */
    private RentFlow() {
    }

    public static void start(double latitude, double longitude) throws Exception {
        TestSignIn.startServer();
        LocationTrackerTest.forgetTheDevice();
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted so either permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled and a last known location set, code that asks the location manager gets
        // this place without waiting for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Google sign-in as the app does it (TestSignIn), on a host screen of its own. */
    public static void signIn(String email, String name) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestSignIn.signIn(host, email, name);
        shadowOf(host).clearNextStartedActivities(); // the sign-in screen, already answered
    }

    /** Idles the main looper until the condition holds (server replies come on OkHttp's threads). */
    public static void await(BooleanSupplier done) {
        TestSignIn.waitFor(done);
    }

    /** Whether the latest dialog (AppUtils' messages, prompts) is showing with the given text. */
    public static boolean shows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, and the text may sit anywhere in its window,
        // searched through find.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /** Fills the editor's form (the spinners keep their first entries). */
    public static void fill(Activity editor, String title, String floor, String totalFloor) {
        ((EditText) editor.findViewById(IdRes.edt_title)).setText(title);
        ((EditText) editor.findViewById(IdRes.edt_description)).setText("Near the park");
        ((EditText) editor.findViewById(IdRes.edt_size)).setText("8.5");
        ((EditText) editor.findViewById(IdRes.edt_size_unit)).setText("ping");
        ((EditText) editor.findViewById(IdRes.edt_floor)).setText(floor);
        ((EditText) editor.findViewById(IdRes.edt_floor_total)).setText(totalFloor);
        ((EditText) editor.findViewById(IdRes.edt_price)).setText("12000");
        ((EditText) editor.findViewById(IdRes.edt_price_unit)).setText("TWD");
    }

    /**
     * Adds a rental as the signed-in user does: the editor's form, "save, then place", the map
     * long-pressed where the device is, "save". Returns the place screen, showing the photo prompt.
     */
    public static MapSelect addRental(String title) {
        // The action extra addnew opens the editor for a new rental rather than an existing one.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), Addnew_or_Modify.class).putExtra("action", "addnew");
        Addnew_or_Modify editor = Robolectric.buildActivity(Addnew_or_Modify.class, add).setup().get();
        fill(editor, title, "3", "5");
        editor.findViewById(IdRes.btn_save_and_next_gps).performClick();
        // The prompt is awaited before ok, because the reply that triggers it arrives off the main
        // thread.
        await(() -> shows(editor.getString(StringResources.str_next_add_gps)));
        ok();
        // The place screen is built from the intent the editor recorded once the prompt was
        // confirmed.
        MapSelect place = Robolectric.buildActivity(MapSelect.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // Idles so work posted during setup runs before the map is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The long press goes to the view group that holds the lines, not to any single line.
        mapLines(place).performLongClick();
        place.findViewById(IdRes.btn_next).performClick();
        await(() -> shows(place.getString(StringResources.add_image_notify)));
        return place;
    }

    /** Presses the positive button of the latest dialog, appcompat or not. */
    public static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        // appcompat's AlertDialog does not extend android.app.AlertDialog, so each needs its own
        // cast; BUTTON_POSITIVE is the same DialogInterface constant for both.
        if (d instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the click handler and anything it posts run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in map's lines (one per marker) under the screen's map fragment. */
    public static ViewGroup mapLines(AppCompatActivity activity) {
        SupportMapFragment f = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(IdRes.fragment_map);
        // The fragment view's first child is taken as the lines container, so the map's view must
        // keep it at index 0.
        return (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
    }

    /** The first line of the view tree whose text contains the given text, or null. */
    public static TextView find(View v, String text) {
        // The search is depth-first, checking each view before its children, and contains lets a
        // partial text match, so the first view in tree order whose text includes the given text
        // is returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }
}
