/*
 * Checks that a photo uploaded from the second slot of the select screen is written to file
 * storage under the editor's case number, and that it appears as that slot's thumbnail when the
 * select screen returns. Storage points at a temporary folder through the "storage.dir" system
 * property. Sign-in is set both in FirebaseAuth and in the AuthSession flag, and the case number
 * is assigned directly instead of saving a listing. All of this is process-wide state, so
 * tear-down resets each piece to keep it from reaching later tests.
 */
package xyz.obviren.renthouse.rent.edit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.firebase.test.UploadPhotoActivityTest.pickAndUpload;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.idleUntil;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.localImage;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.resources.AuthSession;
import app.resources.IdRes;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.StandInTokens;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Upload_Photo_Activity_firebaseTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void tearDown() {
        Glide.tearDown();
        FirebaseAuth.getInstance().signOut();
        AuthSession.signedIn = false;
        System.clearProperty("storage.dir");
    }

    @Test
    public void slotPhotoUploadedForTheEditorsCaseShowsInTheSelectScreen() throws Exception {
        System.setProperty("storage.dir", storage.getRoot().getPath());
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(StandInTokens.make("owner@example.com", "Owner"), null));
        AuthSession.signedIn = true;
        // Setting the static case number directly stands in for a saved listing. This 12 is the
        // number that appears zero-padded to twelve digits in the stored file name checked below.
        Addnew_or_Modify.newCaseNo = 12;

        ActivityController<SelectPhoto_Activity_firebase> select = Robolectric.buildActivity(SelectPhoto_Activity_firebase.class).setup();
        select.get().findViewById(IdRes.btn2).performClick();
        Intent open = shadowOf(select.get()).getNextStartedActivity();
        // Puts the select screen in the background, as it would be under the upload screen, so the
        // restart below runs its return-to-front lifecycle.
        select.pause().stop();
        ActivityController<Upload_Photo_Activity_firebase> upload = Robolectric.buildActivity(Upload_Photo_Activity_firebase.class, open).setup();

        pickAndUpload(upload.get(), localImage());

        // The file name is the padded case number followed by B. B matches the second slot, just
        // as the first slot gives A in Content_RenthouseTest.
        assertTrue(new File(storage.getRoot(), "photos/rent/000000000012B.jpg").isFile());
        // The upload screen is fully destroyed before the select screen resumes, matching the
        // order on a device when the user goes back.
        upload.pause().stop().destroy();
        select.restart().start().resume();
        final ImageView slot2 = select.get().findViewById(IdRes.iv2_thumb);
        // The thumbnail loads asynchronously, so the test idles until slot 2's ImageView holds a
        // decoded bitmap.
        idleUntil(() -> slot2.getDrawable() instanceof BitmapDrawable);
    }
}
