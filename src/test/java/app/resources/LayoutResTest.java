package app.resources;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutResTest {
    @Test
    public void requestListRowInflatesWithTheViewsItsAdapterCasts() {
        // listitem_userrequest is an alias of listitem_rent_sale; RequestListAdapter casts these.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(LayoutRes.listitem_userrequest, null);
        assertTrue(row.findViewById(IdRes.ll_all) instanceof LinearLayout);
        assertTrue(row.findViewById(IdRes.tv_km) instanceof TextView);
    }
}
