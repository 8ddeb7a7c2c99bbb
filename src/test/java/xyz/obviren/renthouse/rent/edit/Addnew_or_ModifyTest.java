/*
 * Robolectric tests of the rent editor. The first test uses RentFlow to carry a new listing from
 * the form through map placement to the photo slots, and checks that slot 1 opens the upload
 * screen. The second checks that the editor refuses a blank title and a floor above the total,
 * shows a message built from string resources, and starts no screen. Every test first starts
 * RentFlow at a fixed coordinate and signs a user in. Tear-down stops the sign-in server so the
 * next test begins with no users or listings.
 */
package xyz.obviren.renthouse.rent.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class Addnew_or_ModifyTest {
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
    public void newRentalIsSavedPlacedAndOffersItsPhotos() {
        MapSelect place = RentFlow.addRental("Sunny room");
        // newCaseNo is static and is set once the listing has been saved, so a positive value
        // shows that the server assigned the listing a case number.
        assertTrue(Addnew_or_Modify.newCaseNo > 0);
        // Answers the prompt shown after placement. That answer makes MapSelect start the photo
        // screen and finish, which the next two lines check.
        RentFlow.ok();
        Intent photos = shadowOf(place).getNextStartedActivity();
        assertTrue(place.isFinishing());
        SelectPhoto_Activity_firebase select = Robolectric.buildActivity(SelectPhoto_Activity_firebase.class, photos).setup().get();
        select.findViewById(IdRes.btn1).performClick();
        Intent upload = shadowOf(select).getNextStartedActivity();
        assertEquals(Upload_Photo_Activity_firebase.class.getName(), upload.getComponent().getClassName());
        // The first slot button sends idx 0, so slots are counted from zero in the intent even
        // though the buttons start at 1.
        assertEquals(0, upload.getIntExtra("idx", -1));
    }

    @Test
    public void formIsRefusedWithTheCodesMessage() {
        Addnew_or_Modify editor = Robolectric.buildActivity(Addnew_or_Modify.class, new Intent().putExtra("action", "addnew")).setup().get();
        // A title of one space counts as no title, and floor 3 under total 5 is valid, so the
        // title is the only fault here.
        RentFlow.fill(editor, " ", "3", "5");
        editor.findViewById(IdRes.btn_save_and_next_gps).performClick();
        RentFlow.await(() -> RentFlow.shows("no " + editor.getString(StringResources.title)));

        RentFlow.fill(editor, "Sunny room", "6", "5");
        editor.findViewById(IdRes.btn_save_and_next_gps).performClick();
        // With floor 6 and total 5 the message is the floor label, " 6>", the total label and "5",
        // with no space before the total.
        RentFlow.await(() -> RentFlow.shows(editor.getString(StringResources.floor) + " 6>" + editor.getString(StringResources.total_floor) + "5"));
        // Neither refusal started a screen, so the map placement step was never reached.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }
}
