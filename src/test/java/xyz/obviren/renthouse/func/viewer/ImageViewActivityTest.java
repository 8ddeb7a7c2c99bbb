/*
 * Checks the two full-screen image viewers and provides helpers that other tests import.
 * localImage writes a small red PNG and returns its file URL, and idleUntil spins the main looper
 * until a condition holds. Each viewer takes its image either from a static imageUrl set before
 * the activity is built or, for ImageViewActivity_Glide, from the intent that bindFullscreenClick
 * starts. Glide is torn down after each test so its singleton does not carry loads across tests.
 */
package xyz.obviren.renthouse.func.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.resources.IdRes;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    /** A 40 x 30 red PNG in a temp folder, as a file:// URL. */
    public static String localImage() throws Exception {
        // deleteOnExit removes the file only when the JVM ends, so files from many calls remain
        // until then.
        File file = File.createTempFile("viewer", ".png");
        file.deleteOnExit();
        // The 40 by 30 size is what imageViewActivityShowsTheUrlsBitmap checks through the bitmap
        // width of 40.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Glide decodes on its own threads and delivers on the main looper. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Idling comes before sleeping so results already posted are delivered at once, and the
        // loop ends as soon as the condition holds.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) { // up to half a minute on a busy machine
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more so that a timeout fails the test with an assertion
        // instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void imageViewActivityShowsTheUrlsBitmap() throws Exception {
        // imageUrl is static, so it must be set before the activity is built and reads it.
        ImageViewActivity.imageUrl = localImage();
        final ImageView iv = Robolectric.buildActivity(ImageViewActivity.class).setup().get().findViewById(IdRes.iv);

        idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        assertEquals(ImageView.ScaleType.MATRIX, iv.getScaleType()); // zoomable: PhotoViewAttacher took it
    }

    @Test
    public void bothViewersShowTheImageAgainAfterRotation() throws Exception {
        ImageViewActivity.imageUrl = localImage();
        ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class).setup();
        idleUntil(() -> ((ImageView) viewer.get().findViewById(IdRes.iv)).getDrawable() instanceof BitmapDrawable);
        // recreate destroys and rebuilds the activity as a rotation would, so the view is fetched
        // again from the new instance.
        final ImageView iv = viewer.recreate().get().findViewById(IdRes.iv);
        assertEquals(View.VISIBLE, iv.getVisibility());
        idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable);

        ImageViewActivity_Glide.imageUrl = localImage();
        ActivityController<ImageViewActivity_Glide> glide = Robolectric.buildActivity(ImageViewActivity_Glide.class).setup();
        // This viewer is only checked for having any drawable, not specifically a BitmapDrawable.
        idleUntil(() -> ((ImageView) glide.get().findViewById(IdRes.iv)).getDrawable() != null);
        final ImageView giv = glide.recreate().get().findViewById(IdRes.iv);
        assertEquals(View.VISIBLE, giv.getVisibility());
        idleUntil(() -> giv.getDrawable() != null);
    }

    @Test
    public void glideViewerOpensFromBindFullscreenClickAndShowsTheUrl() throws Exception {
        // A plain Activity hosts the thumbnail, so only bindFullscreenClick decides what the click
        // starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView thumb = new ImageView(host);
        ImageViewActivity_Glide.bindFullscreenClick(host, thumb, localImage());
        thumb.performClick();

        // The click starts nothing real; Robolectric records the intent, which then builds the
        // viewer.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        final ImageView iv = Robolectric.buildActivity(ImageViewActivity_Glide.class, started).setup().get().findViewById(IdRes.iv);

        // Waits for both the image and the MATRIX scale type, the same zoom sign the first test
        // checks.
        idleUntil(() -> iv.getDrawable() != null && iv.getScaleType() == ImageView.ScaleType.MATRIX);
    }
}
