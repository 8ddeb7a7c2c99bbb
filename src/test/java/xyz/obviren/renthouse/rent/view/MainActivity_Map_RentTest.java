/*
 * Checks that an added rental appears in the browse list and as a marker line on the map tab.
 * Clicking the marker starts the detail screen at position 0. The add menu item starts the editor
 * with action "addnew".
 */
package xyz.obviren.renthouse.rent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import xyz.obviren.renthouse.rent.RentFlow;
import xyz.obviren.renthouse.rent.edit.Addnew_or_Modify;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_Map_RentTest {
    @Before
    public void setUp() throws Exception {
        RentFlow.start(25.0330, 121.5654);
        RentFlow.signIn("ann@example.com", "Ann");
        // viewMode is static, so it is reset to keep a value from another test out of this one.
        MainActivity_Map_Rent.viewMode = 0;
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    @Test
    public void addedRentalIsListedAndOnTheMapNearItsPlace() {
        RentFlow.addRental("Sunny room");

        MainActivity_Map_Rent browse = Robolectric.buildActivity(MainActivity_Map_Rent.class).setup().get();
        RentFlow.await(() -> RentFlow.find(browse.findViewById(IdRes.flContent), "Sunny room") != null);

        ((BottomNavigationView) browse.findViewById(IdRes.navigation)).setSelectedItemId(IdRes.navigation_map);
        // Switching tabs is posted to the main looper, so the looper must run before the map's
        // lines exist to be searched.
        shadowOf(Looper.getMainLooper()).idle();
        TextView marker = RentFlow.find(RentFlow.mapLines(browse), "Sunny room");
        assertNotNull(marker);
        marker.performClick();
        Intent detail = shadowOf(browse).getNextStartedActivity();
        assertEquals(Content_Renthouse.class.getName(), detail.getComponent().getClassName());
        // This is the only listing, so its marker maps to list position 0.
        assertEquals(0, detail.getIntExtra("pos", -1));

        shadowOf(browse).clickMenuItem(IdRes.menu_add);
        Intent add = shadowOf(browse).getNextStartedActivity();
        assertEquals(Addnew_or_Modify.class.getName(), add.getComponent().getClassName());
        assertEquals("addnew", add.getStringExtra("action"));
    }
}
