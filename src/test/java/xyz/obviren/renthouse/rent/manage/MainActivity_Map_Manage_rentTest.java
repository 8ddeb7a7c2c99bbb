/*
 * An owner adds a rental, then reaches it through the manage list and the detail screen's edit
 * button. The owner changes the title, saves, and finally deletes the listing from the detail
 * menu. openMine builds a new manage screen on each call so that the list is reloaded from the
 * server. Finding the new title therefore proves that the edit was stored, and the empty-list
 * message after deletion proves that the delete was stored.
 */
package xyz.obviren.renthouse.rent.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.TestSignIn;
import app.resources.IdRes;
import app.resources.StringResources;
import xyz.obviren.renthouse.rent.RentFlow;
import xyz.obviren.renthouse.rent.edit.Addnew_or_Modify;
import xyz.obviren.renthouse.rent.view.Content_Renthouse;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_Map_Manage_rentTest {
    @Before
    public void setUp() throws Exception {
        RentFlow.start(25.0330, 121.5654);
        RentFlow.signIn("ann@example.com", "Ann");
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    @Test
    public void ownerEditsAndDeletesTheRentalFromManage() {
        RentFlow.addRental("Sunny room");

        Content_Renthouse detail = openMine("Sunny room");
        // The edit button is visible because the signed-in user owns this listing. For another
        // user, Content_RenthouseTest expects it to be GONE.
        assertEquals(View.VISIBLE, detail.findViewById(IdRes.btn_edit_mode).getVisibility());
        detail.findViewById(IdRes.btn_edit_mode).performClick();
        Addnew_or_Modify editor = Robolectric.buildActivity(Addnew_or_Modify.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText title = editor.findViewById(IdRes.edt_title);
        assertEquals("Sunny room", title.getText().toString());
        title.setText("Sunny room, new floor");
        editor.findViewById(IdRes.btn_save_and_return).performClick();
        // Saving runs asynchronously, so the test waits for the editor to finish rather than
        // checking right after the click.
        RentFlow.await(editor::isFinishing);

        Content_Renthouse deleting = openMine("Sunny room, new floor");
        shadowOf(deleting).clickMenuItem(IdRes.menu_del);
        // Confirms the delete dialog. Without this, no delete request is sent and the success
        // message never appears.
        RentFlow.ok();
        RentFlow.await(() -> RentFlow.shows(deleting.getString(StringResources.del_success)));

        MainActivity_Map_Manage_rent manage = Robolectric.buildActivity(MainActivity_Map_Manage_rent.class).setup().get();
        // A screen built after the delete has to load from the server, so its no-data message
        // shows that the listing is gone there too.
        RentFlow.await(() -> RentFlow.shows(manage.getString(StringResources.no_any_my_data)));
    }

    /** Opens the manage list and the detail of its row that shows the title. */
    private static Content_Renthouse openMine(String title) {
        MainActivity_Map_Manage_rent manage = Robolectric.buildActivity(MainActivity_Map_Manage_rent.class).setup().get();
        // The list fills only after the server replies, so this waits until a view showing the
        // title exists in the content frame.
        RentFlow.await(() -> RentFlow.find(manage.findViewById(IdRes.flContent), title) != null);
        ListView list = manage.findViewById(IdRes.lv_frag1);
        // Clicks row 0, which assumes the user has exactly one listing so that this row is the
        // titled one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(manage).getNextStartedActivity();
        // "my" marks a detail screen opened from the manage list, which is what lets the owner's
        // edit and delete controls work.
        assertEquals("my", open.getStringExtra("type"));
        return Robolectric.buildActivity(Content_Renthouse.class, open).setup().get();
    }
}
