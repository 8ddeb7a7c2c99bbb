/*
 * Tests the request editor with the screens chained by hand: each started intent is read back and
 * used to build the next activity, and dialogs are answered through RequestTests. The first test
 * saves a new request, places it with a long press on the map, closes the photo step and then asks
 * the server for nearby requests to check the saved title and coordinates. The second checks that
 * boys-only and girls-only together are refused before anything is saved. Each test starts with
 * the device fixed at PLACE and Ann signed in on a plain activity used for the server calls.
 */
package xyz.obviren.renthouse.userrequest.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.userrequest.RequestTests.PLACE;
import static xyz.obviren.renthouse.userrequest.RequestTests.awaitDialog;
import static xyz.obviren.renthouse.userrequest.RequestTests.pressOk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import app.auth.TestSignIn;
import app.house.RentRequests;
import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.StringResources;
import app.web.JsonParsers;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;

import xyz.obviren.renthouse.userrequest.RequestTests;

@RunWith(RobolectricTestRunner.class)
public class Addnew_or_ModifyTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        RequestTests.start();
        // The device fix is set before any screen is built, so the map screen can move to it.
        RequestTests.setDeviceLocation(PLACE);
        // A bare Activity serves as the context for sign-in and for the API calls that check
        // results at the end.
        home = Robolectric.buildActivity(Activity.class).setup().get();
        RequestTests.signIn(home, "ann@example.com", "Ann");
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    /**
     * Opens the editor in "addnew" mode with title, size, price and their units filled; callers
     * change anything else before saving.
     */
    private Addnew_or_Modify fillNewRequest(String title) {
        Addnew_or_Modify editor = Robolectric.buildActivity(Addnew_or_Modify.class,
                new Intent().putExtra("action", "addnew")).setup().get();
        ((EditText) editor.findViewById(IdRes.edt_title)).setText(title);
        ((EditText) editor.findViewById(IdRes.edt_size)).setText("8");
        ((EditText) editor.findViewById(IdRes.edt_size_unit)).setText("ping");
        ((EditText) editor.findViewById(IdRes.edt_price)).setText("12000");
        ((EditText) editor.findViewById(IdRes.edt_price_unit)).setText("TWD");
        return editor;
    }

    @Test
    public void newRequestIsSavedThenPlacedWhereTheMapIsLongPressed() throws Exception {
        Addnew_or_Modify editor = fillNewRequest("Room near the MRT");
        editor.findViewById(IdRes.btn_save_and_next_gps).performClick();
        // The save is followed by a confirming dialog; pressing OK is what starts the next screen.
        awaitDialog(editor.getString(StringResources.str_next_add_gps));
        pressOk();

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MapSelect.class.getName(), next.getComponent().getClassName());
        // MapSelect is built from the started intent so it gets the extras the editor set.
        MapSelect mapSelect = Robolectric.buildActivity(MapSelect.class, next).setup().get();
        // Idling lets the map and the device fix reach the screen before the long press.
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in map's long press gives the camera target, which the screen moved to the device's fix.
        ((ViewGroup) mapSelect.getSupportFragmentManager().findFragmentById(IdRes.fragment_map).getView())
                .getChildAt(0).performLongClick();
        // btn_next shows a notice whose OK leads to the photo step.
        mapSelect.findViewById(IdRes.btn_next).performClick();
        awaitDialog(mapSelect.getString(StringResources.add_image_notify));
        pressOk();
        Intent photos = shadowOf(mapSelect).getNextStartedActivity();
        assertEquals(SelectPhoto_Activity_firebase_userrequest.class.getName(), photos.getComponent().getClassName());
        // Closing the photo step ends the flow: the screen closes, the app goes on.
        SelectPhoto_Activity_firebase_userrequest photoStep =
                Robolectric.buildActivity(SelectPhoto_Activity_firebase_userrequest.class, photos).setup().get();
        photoStep.findViewById(IdRes.btn_close).performClick();
        awaitDialog(photoStep.getString(StringResources.modify_success_notify));
        pressOk();
        // isFinishing together with the process still alive shows the close ended only this
        // screen.
        assertTrue(photoStep.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The saved request is read back through the API rather than from the screens.
        RequestTests.Replies replies = new RequestTests.Replies();
        // The query point is about 70 metres from PLACE, so the new request is near it.
        RentRequests.getAllData(home, replies, new LatLng(25.0335, 121.5650), 10);
        // The "data" field holds a JSON list as a string, which is parsed a second time.
        String data = (String) JsonParsers.parseMap(replies.await(153092097)).get("data");
        // Only the first item is checked; it is the only request this test saved.
        HashMap item = (HashMap) JsonParsers.parseList(data).get(0);
        // The title comes back encoded and is compared after decodeUrl.
        assertEquals("Room near the MRT", AppUtils.decodeUrl((String) item.get("title")));
        // Coordinates come back as strings; the 1e-9 tolerance means the long press must have
        // placed the request exactly on the device fix.
        assertEquals(PLACE.latitude, Double.parseDouble((String) item.get("latitude")), 1e-9);
        assertEquals(PLACE.longitude, Double.parseDouble((String) item.get("longitude")), 1e-9);
    }

    @Test
    public void boysOnlyAndGirlsOnlyTogetherAreRefused() throws Exception {
        Addnew_or_Modify editor = fillNewRequest("Room for two");
        ((CheckBox) editor.findViewById(IdRes.ck_boy_only)).setChecked(true);
        ((CheckBox) editor.findViewById(IdRes.ck_girl_only)).setChecked(true);
        // With both boxes checked the save must stop at an error dialog.
        editor.findViewById(IdRes.btn_save_and_next_gps).performClick();
        awaitDialog("error! " + editor.getString(StringResources.cannot_boy_and_girl_both_set));

        // Ann's requests are asked for; the "no data" reply shows nothing was stored.
        RequestTests.Replies replies = new RequestTests.Replies();
        RentRequests.getMyData(home, replies, AuthSession.getUserNo());
        assertEquals("no data", JsonParsers.parseMap(replies.await(153092098)).get("msg"));
        // No next screen was started either.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
