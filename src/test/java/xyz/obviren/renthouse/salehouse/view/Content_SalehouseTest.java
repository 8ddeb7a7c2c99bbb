/*
 * One user saves a sale house and a second user opens it from the browse list near PLACE. The
 * detail screen shows the title and the saved street name, hides the edit button, and enables the
 * landlord button. The landlord button leads to the owner's profile, and the chat button carries
 * the case number and the owner's number. The second test builds two detail screens and checks
 * that each keeps its own case, then checks that a position past an empty list shows the no-data
 * message.
 */
package xyz.obviren.renthouse.salehouse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.salehouse.SaleScreens.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.TestSignIn;
import app.resources.IdRes;
import app.resources.StringResources;
import data.DataStore;
import xyz.obviren.renthouse.PersonInformation.PersonInformationActivity;
import xyz.obviren.renthouse.chatroom.ChatRomMainActivity;

@RunWith(RobolectricTestRunner.class)
public class Content_SalehouseTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    @Test
    public void detailShowsTheListingAndLeadsToItsOwnerAndChat() {
        int owner = signIn("ann@example.com", "Ann");
        int caseNo = addSaleHouse("Sunny flat");
        signIn("bob@example.com", "Bob");
        // Opens the browse screen with the device placed at PLACE, where addSaleHouse put the
        // listing.
        MainActivity_Map_Sale browse = MainActivity_Map_SaleTest.openNear(PLACE.latitude, PLACE.longitude);
        ListView list = browse.findViewById(IdRes.lv_frag1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Content_Salehouse detail = next(browse, Content_Salehouse.class);
        assertEquals("Sunny flat", ((EditText) detail.findViewById(IdRes.edt_title)).getText().toString());
        // The address shown is the street name sent with the GPS request in
        // SaleScreens.addSaleHouse.
        assertEquals("Xinyi Road", ((EditText) detail.findViewById(IdRes.edt_address)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(IdRes.btn_edit_mode).getVisibility());
        assertTrue(detail.findViewById(IdRes.btn_landlord).isEnabled());

        detail.findViewById(IdRes.btn_landlord).performClick();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(owner, profile.getIntExtra("i_select_uid", -1));

        detail.findViewById(IdRes.btn_chatroom1).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatRomMainActivity.class.getName(), chat.getComponent().getClassName());
        // The chat needs both the case number and the owner's number to know which listing's
        // conversation it opens.
        assertEquals(caseNo, chat.getIntExtra("no", -1));
        assertEquals(owner, chat.getIntExtra("owner_uid", -1));
    }

    @Test
    public void eachDetailKeepsItsOwnCaseAndAPositionPastTheListShowsNoData() {
        signIn("ann@example.com", "Ann");
        addSaleHouse("Sunny flat");
        addSaleHouse("Quiet flat");
        placeDevice(PLACE.latitude, PLACE.longitude);
        // Building the browse screen loads the listings near the device into DataStore. The detail
        // screens below read their positions from there.
        Robolectric.buildActivity(MainActivity_Map_Sale.class).setup();
        await(() -> DataStore.getItems() != null && DataStore.getItems().size() == 2);
        // Case number of the first item in DataStore, used to check the first detail screen after
        // the second one is built.
        int first = Integer.parseInt((String) ((HashMap) DataStore.getItems().get(0)).get("no"));
        Content_Salehouse detail = Robolectric.buildActivity(Content_Salehouse.class, new Intent().putExtra("pos", 0)).setup().get();
        // A second detail screen, at position 1, is built after the first. The chat check below
        // then shows that the first screen's case was not replaced.
        Robolectric.buildActivity(Content_Salehouse.class, new Intent().putExtra("pos", 1)).setup();
        detail.findViewById(IdRes.btn_chatroom1).performClick();
        assertEquals(first, shadowOf(detail).getNextStartedActivity().getIntExtra("no", -1));

        // With an empty list, position 0 is past the end, so the detail screen shows its no-data
        // dialog.
        DataStore.setItems(new ArrayList());
        Content_Salehouse none = Robolectric.buildActivity(Content_Salehouse.class, new Intent().putExtra("pos", 0)).setup().get();
        assertEquals(none.getString(StringResources.str_no_data), dialogText());
    }
}
