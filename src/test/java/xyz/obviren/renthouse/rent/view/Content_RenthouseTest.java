/*
 * A listing is created and photographed by one user and then viewed by a second user. The detail
 * screen shows the listing's fields and hides the edit button. The landlord button opens the
 * owner's profile, the chat button opens a chat keyed by the owner, and the photo opens the viewer
 * with the stored file's URI. A second test checks that a position past an empty list shows the
 * no-data dialog. The storage folder and the static viewMode are set in setUp, and the server,
 * Glide and the storage property are reset in tearDown.
 */
package xyz.obviren.renthouse.rent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.firebase.test.UploadPhotoActivityTest.pickAndUpload;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.idleUntil;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.localImage;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.auth.TestSignIn;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.StringResources;
import data.DataStore;
import xyz.obviren.renthouse.PersonInformation.PersonInformationActivity;
import xyz.obviren.renthouse.chatroom.ChatRomMainActivity;
import xyz.obviren.renthouse.func.viewer.ImageViewActivity_Glide;
import xyz.obviren.renthouse.rent.RentFlow;
import xyz.obviren.renthouse.rent.edit.MapSelect;
import xyz.obviren.renthouse.rent.edit.SelectPhoto_Activity_firebase;
import xyz.obviren.renthouse.rent.edit.Upload_Photo_Activity_firebase;

@RunWith(RobolectricTestRunner.class)
public class Content_RenthouseTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        RentFlow.start(25.0330, 121.5654);
        System.setProperty("storage.dir", storage.getRoot().getPath());
        // viewMode is static and keeps its value between tests, so it is reset here.
        MainActivity_Map_Rent.viewMode = 0;
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
        Glide.tearDown();
        System.clearProperty("storage.dir");
    }

    @Test
    public void anotherUserSeesTheRentalItsOwnerItsChatAndItsPhoto() throws Exception {
        RentFlow.signIn("ann@example.com", "Ann");
        MapSelect place = RentFlow.addRental("Sunny room");
        // The photo prompt's answer also finishes MapSelect, so the photo slots come from its last
        // started intent.
        RentFlow.ok(); // the photo prompt: on to the photo slots, then slot 1's upload screen
        SelectPhoto_Activity_firebase slots = Robolectric.buildActivity(SelectPhoto_Activity_firebase.class, shadowOf(place).getNextStartedActivity()).setup().get();
        slots.findViewById(IdRes.btn1).performClick();
        ActivityController<Upload_Photo_Activity_firebase> upload = Robolectric.buildActivity(Upload_Photo_Activity_firebase.class, shadowOf(slots).getNextStartedActivity()).setup();
        pickAndUpload(upload.get(), localImage());
        upload.pause().stop().destroy(); // the owner leaves the upload screen
        // Saved before signing out, because AuthSession reports the second user afterwards and the
        // later checks need the owner's number.
        int ann = AuthSession.getUserNo();
        TestSignIn.signOut();
        // A different user is signed in, so the detail screen below is seen as a non-owner would
        // see it.
        RentFlow.signIn("bob@example.com", "Bob");

        MainActivity_Map_Rent browse = Robolectric.buildActivity(MainActivity_Map_Rent.class).setup().get();
        RentFlow.await(() -> RentFlow.find(browse.findViewById(IdRes.flContent), "Sunny room") != null);
        ListView list = browse.findViewById(IdRes.lv_frag1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(browse).getNextStartedActivity();
        Content_Renthouse detail = Robolectric.buildActivity(Content_Renthouse.class, open).setup().get();

        // The description, the "3F" floor and the price come from the fixed values
        // RentFlow.addRental saves, not from this test.
        assertEquals("Sunny room", text(detail, IdRes.edt_title));
        assertEquals("Near the park", text(detail, IdRes.edt_description));
        assertEquals("3F", text(detail, IdRes.edt_floor));
        // The price is matched with contains, so any text shown around the formatted number does
        // not affect the check.
        assertTrue(text(detail, IdRes.edt_price).contains("12,000"));
        assertEquals(View.GONE, detail.findViewById(IdRes.btn_edit_mode).getVisibility());

        detail.findViewById(IdRes.btn_landlord).performClick();
        Intent owner = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonInformationActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals(ann, owner.getIntExtra("i_select_uid", -1));
        PersonInformationActivity profile = Robolectric.buildActivity(PersonInformationActivity.class, owner).setup().get();
        ListView rows = profile.findViewById(IdRes.lv1);
        // The profile rows load asynchronously, so the test waits for the adapter before reading
        // row 1, the nickname row.
        RentFlow.await(() -> rows.getAdapter() != null);
        assertEquals(profile.getString(StringResources.nickname1) + " Ann", rows.getAdapter().getItem(1));
        // The profile title is the landlord label followed by a space.
        assertEquals(profile.getString(StringResources.landlord) + " ", profile.getSupportActionBar().getTitle());
        detail.findViewById(IdRes.btn_chatroom1).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatRomMainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ann, chat.getIntExtra("owner_uid", -1));
        // Opening the chat leaves the detail screen running, so a user can come back to it.
        assertFalse(detail.isFinishing());

        ImageView photo = detail.findViewById(IdRes.iv1);
        // The photo's click listener is attached asynchronously, so clicking earlier would start
        // nothing.
        idleUntil(photo::hasOnClickListeners);
        photo.performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity_Glide.class.getName(), viewer.getComponent().getClassName());
        // The viewer URL is the file URI of the stored photo, case 1 slot A, followed by "?t=".
        // startsWith leaves the value after t= free. Case 1 is the first listing on a server that
        // started empty.
        assertTrue(ImageViewActivity_Glide.imageUrl.startsWith(Uri.fromFile(new File(storage.getRoot(), "photos/rent/000000000001A.jpg")) + "?t="));
    }

    @Test
    public void positionPastTheListShowsTheNoDataDialog() {
        // With an empty list, position 0 is already past the end.
        DataStore.setItems(new ArrayList());
        Content_Renthouse detail = Robolectric.buildActivity(Content_Renthouse.class, new Intent().putExtra("pos", 0)).setup().get();
        assertTrue(RentFlow.shows(detail.getString(StringResources.str_no_data)));
    }

    /**
     * Casts to TextView, so the helper reads EditText fields as well as plain labels.
     */
    private static String text(Content_Renthouse detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
