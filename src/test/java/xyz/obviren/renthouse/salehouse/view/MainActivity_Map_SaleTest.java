/*
 * Checks the sale browse screen end to end under Robolectric: one account adds a sale house, a
 * second account signs in, and the screen is opened with the device about 110 metres north of the
 * house. Both the listed row and the map's marker line must start the detail screen for position 0
 * with no "type" extra, which assertDetailOf reads back from the started intent. Setup, sign-in
 * and waiting helpers come from SaleScreens, and the test server is stopped after each test.
 */
package xyz.obviren.renthouse.salehouse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.salehouse.SaleScreens.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.TestSignIn;
import app.resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_Map_SaleTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    @Test
    public void saleHousesNearTheDeviceAreListedAndMappedAndOpenTheirDetail() {
        signIn("ann@example.com", "Ann");
        // The returned case number, joined with the title as "no.title", is the text the house's
        // marker line starts with.
        int caseNo = addSaleHouse("Sunny flat");
        signIn("bob@example.com", "Bob");

        MainActivity_Map_Sale browse = openNear(PLACE.latitude + 0.001, PLACE.longitude);
        ListView list = browse.findViewById(IdRes.lv_frag1);
        // Building row 0 with a null convertView gives a fresh row; openNear already waited for
        // the list to hold exactly this one house.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(IdRes.tv_line2)).getText().toString().contains("Sunny flat"));
        list.performItemClick(row, 0, 0);
        assertDetailOf(browse);

        ((BottomNavigationView) browse.findViewById(IdRes.navigation)).setSelectedItemId(IdRes.navigation_map);
        // After the map tab is chosen, the marker lines appear later, so the line is awaited
        // before it is clicked.
        await(() -> markerLine(browse, caseNo + ".Sunny flat") != null);
        // markerLine is looked up again because await only reports that the lookup became
        // non-null.
        markerLine(browse, caseNo + ".Sunny flat").performClick();
        assertDetailOf(browse);
    }

    /** The browse screen on a device at the place, once its list has come. */
    static MainActivity_Map_Sale openNear(double lat, double lng) {
        // The device place is set before the activity is built, so the screen finds it when it
        // starts.
        placeDevice(lat, lng);
        // setup runs the activity through create, start and resume.
        MainActivity_Map_Sale browse = Robolectric.buildActivity(MainActivity_Map_Sale.class).setup().get();
        // The wait ends only when the adapter holds exactly one row, so a second nearby house
        // would keep it from ending.
        await(() -> {
            ListView list = browse.findViewById(IdRes.lv_frag1);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        return browse;
    }

    private static void assertDetailOf(Activity browse) {
        // getNextStartedActivity takes the newest started intent off the queue, so the list click
        // and the marker click are each checked against their own intent.
        Intent intent = shadowOf(browse).getNextStartedActivity();
        assertEquals(Content_Salehouse.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("pos", -1));
        // Unlike the manage screen's detail, which gets type "my", the browse detail gets no type
        // extra.
        assertFalse(intent.hasExtra("type"));
    }

    private static View markerLine(Activity browse, String title) {
        // The map fragment's first child holds the marker lines; the first TextView whose text
        // starts with the title is returned, else null, which lets await keep polling.
        ViewGroup lines = (ViewGroup) ((ViewGroup) browse.findViewById(IdRes.fragment_map)).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++)
            if (lines.getChildAt(i) instanceof TextView && ((TextView) lines.getChildAt(i)).getText().toString().startsWith(title))
                return lines.getChildAt(i);
        return null;
    }
}
