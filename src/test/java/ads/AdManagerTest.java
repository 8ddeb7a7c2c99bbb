package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Test
    public void bannerGetsAnAdViewThatStaysEmptyOnNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setVisibility(View.GONE);
        activity.setContentView(container);
        AdManager.initializeAds(activity);
        AdManager.showBannerInLayout(activity, container, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(0, ((AdView) container.getChildAt(0)).getChildCount());
    }
}
