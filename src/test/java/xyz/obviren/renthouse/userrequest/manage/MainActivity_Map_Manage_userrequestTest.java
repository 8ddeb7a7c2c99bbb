/*
 * Follows one owner's request through the manage screens: it is added through the API, opened from
 * the manage list, renamed in the editor, opened again under its new title and deleted from the
 * detail menu. Each screen is built from the intent the previous one started, and a final fresh
 * manage screen must report that no own data is left.
 */
package xyz.obviren.renthouse.userrequest.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.idleUntil;
import static xyz.obviren.renthouse.userrequest.RequestTests.PLACE;
import static xyz.obviren.renthouse.userrequest.RequestTests.awaitDialog;
import static xyz.obviren.renthouse.userrequest.RequestTests.pressOk;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.auth.TestSignIn;
import app.resources.IdRes;
import app.resources.StringResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.obviren.renthouse.userrequest.RequestTests;
import xyz.obviren.renthouse.userrequest.edit.Addnew_or_Modify;
import xyz.obviren.renthouse.userrequest.view.Content_Renthouse_request;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_Map_Manage_userrequestTest {
    @Before
    public void setUp() throws Exception {
        RequestTests.start();
        RequestTests.setDeviceLocation(PLACE);
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    /** Opens my request from the manage list, as its owner. */
    private Content_Renthouse_request openMine(String title) throws Exception {
        MainActivity_Map_Manage_userrequest manage = Robolectric.buildActivity(MainActivity_Map_Manage_userrequest.class).setup().get();
        idleUntil(() -> RequestTests.listed(manage) != null); // the reply replaces the list fragment
        ListView list = RequestTests.listed(manage);
        // populateItems builds the rows so their text can be searched and clicked.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(title);
        Intent intent = shadowOf(manage).getNextStartedActivity();
        // Type "my" is what marks the detail as the owner's view.
        assertEquals("my", intent.getStringExtra("type"));
        return Robolectric.buildActivity(Content_Renthouse_request.class, intent).setup().get();
    }

    @Test
    public void ownerEditsThenDeletesTheirRequest() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RequestTests.signIn(home, "ann@example.com", "Ann");
        // The case number is kept for the delete dialog, which shows it after the case_no string.
        int caseNo = RequestTests.addRequest(home, "Room near Taipei 101", PLACE);

        Content_Renthouse_request detail = openMine("Room near Taipei 101");
        detail.findViewById(IdRes.btn_edit_mode).performClick();
        // The edit button starts the editor in "modify" mode.
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals("modify", edit.getStringExtra("action"));
        Addnew_or_Modify editor = Robolectric.buildActivity(Addnew_or_Modify.class, edit).setup().get();
        EditText title = editor.findViewById(IdRes.edt_title);
        // The editor comes prefilled with the saved title.
        assertEquals("Room near Taipei 101", title.getText().toString());
        title.setText("Quiet room near Taipei 101");
        editor.findViewById(IdRes.btn_save_and_return).performClick();
        // The list is only reopened once the editor has finished after its save.
        idleUntil(editor::isFinishing);

        // A new manage screen loads the list again, so the request must now be found under its new
        // title.
        detail = openMine("Quiet room near Taipei 101");
        shadowOf(detail).clickMenuItem(IdRes.menu_del);
        awaitDialog(detail.getString(StringResources.case_no) + caseNo);
        // Confirming the delete is followed by a success dialog.
        pressOk();
        awaitDialog(detail.getString(StringResources.del_success));

        // A fresh manage screen with nothing left shows the no-data dialog.
        Robolectric.buildActivity(MainActivity_Map_Manage_userrequest.class).setup();
        awaitDialog(detail.getString(StringResources.no_any_my_data));
    }
}
