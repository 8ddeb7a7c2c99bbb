package ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTaskTest {
    @Test
    public void checkWithoutPlayStoreOffersNoUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateTask task = new AppUpdateTask(activity);
        task.execute();
        // The Play store is absent here, so app-update answers the check with an error at once.
        assertTrue(task.get(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
