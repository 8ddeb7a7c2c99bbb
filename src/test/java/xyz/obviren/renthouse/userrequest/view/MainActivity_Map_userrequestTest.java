/*
 * Tests the request browse screen from a second account: in setUp Ann adds one request at PLACE
 * and one in Taichung, then Bob signs in with the device about 70 metres from PLACE. The list must
 * show only the nearby request and start its detail at position 0; in map mode the newest marker
 * line opens a detail that shows the request, hides editing from Bob and links to Ann's profile
 * and to a chat on the case. The last test checks that each detail keeps the case of its own
 * position and that a position past the shared list shows a no-data dialog.
 */
package xyz.obviren.renthouse.userrequest.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.idleUntil;
import static xyz.obviren.renthouse.userrequest.RequestTests.PLACE;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.TestSignIn;
import app.resources.IdRes;
import app.resources.StringResources;
import data.RentDataStore;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAdapterView;

import xyz.obviren.renthouse.PersonInformation.PersonInformationActivity;
import xyz.obviren.renthouse.chatroom.ChatRomMainActivity;
import xyz.obviren.renthouse.userrequest.RequestTests;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_Map_userrequestTest {
    /**
     * Ann's user number and her nearby request's case number, checked against the profile and chat
     * intents.
     */
    private int annNo, caseNo;

    /** Ann asks for a room near the device and one in another city; Bob, signed in, browses. */
    @Before
    public void setUp() throws Exception {
        RequestTests.start();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        annNo = RequestTests.signIn(home, "ann@example.com", "Ann");
        caseNo = RequestTests.addRequest(home, "Room near Taipei 101", PLACE);
        // Taichung is far from the device, so this request must stay out of the nearby list.
        RequestTests.addRequest(home, "Room in Taichung", new LatLng(24.1477, 120.6736));
        // Ann is signed out before Bob signs in, so Bob's session replaces hers.
        TestSignIn.signOut();
        RequestTests.signIn(home, "bob@example.com", "Bob");
        // The device is placed only now, about 70 metres from PLACE, after both requests exist.
        RequestTests.setDeviceLocation(new LatLng(25.0335, 121.5650));
    }

    @After
    public void tearDown() {
        // viewMode is static, so the map mode one test sets would otherwise carry into the next.
        MainActivity_Map_userrequest.viewMode = 0;
        TestSignIn.stopServer();
    }

    @Test
    public void listShowsRequestsNearTheDeviceAndOpensOne() throws Exception {
        MainActivity_Map_userrequest screen = Robolectric.buildActivity(MainActivity_Map_userrequest.class).setup().get();
        // The list shows only once the server's reply has replaced the fragment.
        idleUntil(() -> RequestTests.listed(screen) != null);
        ListView list = RequestTests.listed(screen);
        ShadowAdapterView rows = shadowOf(list);
        rows.populateItems();
        // One row: the Taichung request is left out.
        assertEquals(1, list.getCount());
        assertEquals(0, rows.findIndexOfItemContainingText("Room near Taipei 101"));

        rows.clickFirstItemContainingText("Room near Taipei 101");
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Content_Renthouse_request.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("pos", -1));
        // No type extra, unlike the owner's manage view, which passes "my".
        assertNull(detail.getStringExtra("type"));
    }

    @Test
    public void markerOpensTheDetailWithTheRequestersProfileAndChat() throws Exception {
        // Set before the screen is built so it opens in map mode.
        MainActivity_Map_userrequest.viewMode = 1;
        MainActivity_Map_userrequest screen = Robolectric.buildActivity(MainActivity_Map_userrequest.class).setup().get();
        // The map fragment's first child holds one text line per marker.
        ViewGroup map = (ViewGroup) ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(IdRes.fragment_map).getView()).getChildAt(0);
        // The newest line is the last child; the wait ends when it names the nearby request.
        idleUntil(() -> lastLine(map).contains("Room near Taipei 101"));
        map.getChildAt(map.getChildCount() - 1).performClick();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        Content_Renthouse_request detail = Robolectric.buildActivity(Content_Renthouse_request.class, intent).setup().get();
        assertEquals("Room near Taipei 101", ((EditText) detail.findViewById(IdRes.edt_title)).getText().toString());
        assertEquals("Near Taipei 101", ((EditText) detail.findViewById(IdRes.edt_address_request)).getText().toString());
        // Bob is not the owner, so the edit button is gone.
        assertEquals(View.GONE, detail.findViewById(IdRes.btn_edit_mode).getVisibility());

        detail.findViewById(IdRes.btn_landlord).performClick();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonInformationActivity.class.getName(), profile.getComponent().getClassName());
        // The landlord button opens the owner's profile, Ann's user number.
        assertEquals(annNo, profile.getIntExtra("i_select_uid", -1));

        Button chat = detail.findViewById(IdRes.btn_chatroom1);
        // The chat button's label ends with the case number in brackets.
        assertTrue(chat.getText().toString().endsWith("(" + caseNo + ")"));
        chat.performClick();
        Intent room = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatRomMainActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(caseNo, room.getIntExtra("no", -1));
        // The chat intent carries both the case number and the owner's user number.
        assertEquals(annNo, room.getIntExtra("owner_uid", -1));
    }

    @Test
    public void eachDetailKeepsItsOwnCaseAndAPositionPastTheListShowsNoData() throws Exception {
        // A second request at PLACE, added by whoever is signed in, Bob after setUp, so two are
        // near the device.
        RequestTests.addRequest(Robolectric.buildActivity(Activity.class).setup().get(), "Room near the station", PLACE);
        Robolectric.buildActivity(MainActivity_Map_userrequest.class).setup();
        // The browse screen fills RentDataStore's shared list; the wait ends when both nearby
        // requests are in it.
        idleUntil(() -> RentDataStore.getList() != null && RentDataStore.getList().size() == 2);
        int first = Integer.parseInt((String) ((HashMap) RentDataStore.getList().get(0)).get("no"));
        Content_Renthouse_request detail = Robolectric.buildActivity(Content_Renthouse_request.class, new Intent().putExtra("pos", 0)).setup().get();
        // A second detail at position 1 is opened after the first, so the check below shows the
        // first keeps its own case rather than the latest one.
        Robolectric.buildActivity(Content_Renthouse_request.class, new Intent().putExtra("pos", 1)).setup();
        detail.findViewById(IdRes.btn_chatroom1).performClick();
        assertEquals(first, shadowOf(detail).getNextStartedActivity().getIntExtra("no", -1));

        // An empty list puts position 0 past its end.
        RentDataStore.setList(new ArrayList());
        Content_Renthouse_request none = Robolectric.buildActivity(Content_Renthouse_request.class, new Intent().putExtra("pos", 0)).setup().get();
        // The dialog is read at once, with no wait, so it must already show once setup returns.
        assertEquals(none.getString(StringResources.str_no_data), RequestTests.dialogMessage());
    }

    /**
     * Text of the last child, the newest marker line; the cast assumes that child is a TextView.
     */
    private static String lastLine(ViewGroup map) {
        return ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString();
    }
}
