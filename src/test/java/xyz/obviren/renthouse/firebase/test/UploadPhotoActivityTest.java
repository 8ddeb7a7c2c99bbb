/*
 * Drives the photo upload screen end to end under Robolectric. A gallery or camera pick fills the
 * preview, and the upload button asks for MyUploadService, which the tests start by hand. The
 * tests then check the files written under the storage.dir folder, the notifications, the grid of
 * slots and the delete button. signIn and signOut bracket every test: they point storage.dir at a
 * fresh temporary folder, set the Firebase user and AuthSession.signedIn together, and reset
 * Glide. The static helpers wait on the screen's own views, so they need a screen that has already
 * been set up.
 */
package xyz.obviren.renthouse.firebase.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.idleUntil;
import static xyz.obviren.renthouse.func.viewer.ImageViewActivityTest.localImage;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.StringResources;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.StandInTokens;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import ads.ImageUtils;

import xyz.obviren.renthouse.firebase.MyUploadService;

@RunWith(RobolectricTestRunner.class)
public class UploadPhotoActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void signIn() {
        // Set before any screen is built, so every file the service writes lands in this test's
        // own folder, which TemporaryFolder removes afterwards;
        // failedUploadIsReportedAndDropsTheSelection overrides it.
        System.setProperty("storage.dir", storage.getRoot().getPath());
        // The Firebase user and the AuthSession flag are set together so code reading either one
        // sees the same signed-in state; the access token argument is null.
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(StandInTokens.make("owner@example.com", "Owner"), null));
        AuthSession.signedIn = true;
    }

    @After
    public void signOut() {
        // Glide keeps a process-wide singleton, so it is torn down to keep one test's engine and
        // cached bitmaps out of the next.
        Glide.tearDown();
        FirebaseAuth.getInstance().signOut();
        AuthSession.signedIn = false;
        // The system property outlives the test, so it is cleared to stop later tests from
        // resolving paths into the deleted folder.
        System.clearProperty("storage.dir");
    }

    /** Runs MyUploadService on the upload the screen asked for, once it has asked. */
    static void runUploadService() throws InterruptedException {
        // The start request may appear only after queued main-looper work runs, so this idles
        // until one is queued; peek leaves it in place for the get on the next line.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services but never runs them, so the service is built from
        // the captured intent and onStartCommand is called directly with flags 0 and start id 1.
        Robolectric.buildService(MyUploadService.class, upload).create().startCommand(0, 1);
    }

    /** Picks imageUrl from the "gallery", waits for its preview and presses upload. */
    static void pickAndPressUpload(Activity screen, String imageUrl) throws InterruptedException {
        // The gallery button starts a picker, which Robolectric records instead of opening.
        screen.findViewById(IdRes.buttonGallery).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // Answers that recorded request as if the user had chosen imageUrl, which hands the URI to
        // the screen's onActivityResult.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse(imageUrl)));
        final ImageView preview = screen.findViewById(IdRes.iv_preview);
        // Glide decodes the preview off the main thread, so upload is pressed only once a
        // BitmapDrawable is showing.
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
        screen.findViewById(IdRes.buttonUpload).performClick();
    }

    /** Uploads imageUrl: the photo, then the thumbnail the screen sends after it. */
    public static void pickAndUpload(Activity screen, String imageUrl) throws InterruptedException {
        pickAndPressUpload(screen, imageUrl);
        // Each runUploadService call waits for its own request, so the second call blocks until
        // the screen has asked again after the first upload.
        runUploadService();
        runUploadService();
    }

    @Test
    public void slotPhotoIsUploadedShownInTheGridAndDeleted() throws Exception {
        // setup runs create, start and resume, so the grid is live when slot button 3 is clicked.
        ActivityController<SelectPhotoActivity> grid = Robolectric.buildActivity(SelectPhotoActivity.class).setup();
        grid.get().findViewById(IdRes.btn3).performClick();
        // The recorded intent is replayed to build the upload screen, and the grid is paused and
        // stopped as it would be when covered by another screen.
        Intent open = shadowOf(grid.get()).getNextStartedActivity();
        grid.pause().stop();
        ActivityController<UploadPhotoActivity> upload = Robolectric.buildActivity(UploadPhotoActivity.class, open).setup();
        UploadPhotoActivity screen = upload.get();

        pickAndUpload(screen, localImage());

        // Slot 3, chosen through btn3, is expected to be stored as photos/a003.jpg with the
        // thumbnail beside it as a003_thumb.jpg.
        File photo = new File(storage.getRoot(), "photos/a003.jpg");
        assertTrue(photo.isFile());
        assertTrue(new File(storage.getRoot(), "photos/a003_thumb.jpg").isFile());
        final ImageView shown = screen.findViewById(IdRes.iv1);
        final ImageView thumb = screen.findViewById(IdRes.iv1_thumb);
        idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable && thumb.getDrawable() instanceof BitmapDrawable);
        // The shown address is the file URI followed by a ?t= query whose value varies, so only
        // the prefix is compared.
        assertTrue(((TextView) screen.findViewById(IdRes.pictureDownloadUri)).getText().toString().startsWith(Uri.fromFile(photo) + "?t="));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification text is matched by its ending only, so any prefix before the file name
        // passes.
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(shadowOf(n).getContentText()).endsWith("a003.jpg")));

        // Back on the grid, slot 3 shows the uploaded thumbnail; slot 1 has none and is hidden.
        upload.pause().stop();
        // restart, start and resume replay the lifecycle of coming back to the grid.
        grid.restart().start().resume();
        final ImageView slot3 = grid.get().findViewById(IdRes.iv3_thumb);
        final View slot1 = grid.get().findViewById(IdRes.iv1_thumb);
        idleUntil(() -> slot3.getDrawable() instanceof BitmapDrawable && slot1.getVisibility() == View.GONE);
        grid.pause().stop();
        // The grid is stopped again and the upload screen resumed, so Delete is clicked on the
        // screen in front.
        upload.restart().start().resume();

        // Nothing is idled after the click, so the files must be gone and the address text emptied
        // by the time performClick returns.
        screen.findViewById(IdRes.buttonDelete).performClick();
        assertFalse(photo.exists());
        assertFalse(new File(storage.getRoot(), "photos/a003_thumb.jpg").exists());
        assertEquals("", ((TextView) screen.findViewById(IdRes.pictureDownloadUri)).getText().toString());
    }

    @Test
    public void cameraPhotoIsShownWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the camera intent resolves to
        // something the screen can start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The screen is built directly with the extras no=1 and name=a001 rather than through the
        // grid.
        ActivityController<UploadPhotoActivity> upload = Robolectric.buildActivity(UploadPhotoActivity.class,
                new Intent().putExtra("no", 1).putExtra("name", "a001")).setup();
        upload.get().findViewById(IdRes.buttonCamera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(upload.get()).getNextStartedActivity().getAction());

        // The system destroys the screen while the camera is open; the camera writes its photo.
        upload.recreate();
        // After recreation, the pictures folder must hold exactly one file, the one the camera was
        // asked to fill.
        File[] shots = upload.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        // Overwrites that file with the test image, as the camera would when writing its photo.
        Files.copy(new File(Uri.parse(localImage()).getPath()).toPath(), shots[0].toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result arrives with request code 100 and a null data intent, so the recreated screen
        // can only find the photo through the file path it kept.
        upload.get().onActivityResult(100, Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, upload.get().findViewById(IdRes.layout_Preview_Upload).getVisibility());
        final ImageView preview = upload.get().findViewById(IdRes.iv_preview);
        // A BitmapDrawable with a null bitmap would not count as shown, so both are checked.
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) preview.getDrawable()).getBitmap() != null);
        upload.pause().stop(); // its upload receiver does not outlive the test
    }

    @Test
    public void failedUploadIsReportedAndDropsTheSelection() throws Exception {
        // Points storage.dir at a plain file instead of a folder, so the service cannot create the
        // photos directory beneath it and the upload fails.
        System.setProperty("storage.dir", storage.newFile("not-a-folder").getPath());
        UploadPhotoActivity screen = Robolectric.buildActivity(UploadPhotoActivity.class,
                new Intent().putExtra("no", 1).putExtra("name", "a001")).setup().get();

        pickAndPressUpload(screen, localImage());
        // Only the photo's request is run; the test then waits for the screen to hide its upload
        // button.
        runUploadService();

        idleUntil(() -> screen.findViewById(IdRes.buttonUpload).getVisibility() == View.GONE);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure notification is matched by its prefix, the upload_failure string, so
        // whatever follows it is ignored.
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> String.valueOf(shadowOf(n)
                .getContentText()).startsWith(screen.getString(StringResources.upload_failure))));
    }

    /** Writes a width x height PNG to file, as the rotate buttons rewrite their cache file. */
    private static Uri writeImage(File file, int width, int height) throws Exception {
        // Opening a FileOutputStream truncates an existing file, so writing the same path again
        // replaces the image while the URI stays the same.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the decoded size is exactly width
            // by height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void imageUtilsShowARewrittenFileAnewAndReadSquaresAndCursors() throws Exception {
        UploadPhotoActivity screen = Robolectric.buildActivity(UploadPhotoActivity.class,
                new Intent().putExtra("no", 1).putExtra("name", "a001")).setup().get();
        ImageView preview = screen.findViewById(IdRes.iv_preview);
        final TextView size = screen.findViewById(IdRes.tv_detail_preview);
        File turned = storage.newFile("turned.png");
        // The same URI is loaded twice with different contents; the second wait passes only if the
        // size text changes from 40x30 to 30x40 rather than a cached result being reused.
        ImageUtils.loadPhotoInto(screen, writeImage(turned, 40, 30), preview, false, true, size);
        idleUntil(() -> size.getText().toString().endsWith("40x30"));
        ImageUtils.loadPhotoInto(screen, writeImage(turned, 30, 40), preview, false, true, size);
        idleUntil(() -> size.getText().toString().endsWith("30x40"));

        // A square photo far over both limits needs a downscale.
        assertTrue(ImageUtils.needsDownscale(screen, writeImage(storage.newFile("square.png"), 1500, 1500), 1000.0F, 1000.0F));

        // A media documents URI whose content query will return a RoboCursor with a single
        // orientation column holding 90.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList("orientation"));
        row.setResults(new Object[][]{{90}});
        // Any query on this URI gets that cursor, so queryOrientation must read 90 from its first
        // row.
        shadowOf(screen.getContentResolver()).setCursor(picked, row);
        assertEquals(90, ImageUtils.queryOrientation(screen, picked));
        // The orientation query closes its cursor.
        assertTrue(row.isClosed());
    }
}
