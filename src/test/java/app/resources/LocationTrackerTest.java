package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTrackerTest.DeviceLocationManager.class)
public class LocationTrackerTest {
    /** A device's LocationManager refuses a null provider; Robolectric's answers null. */
    @Implements(LocationManager.class)
    public static class DeviceLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            if (provider == null) throw new IllegalArgumentException("invalid null provider");
            return super.getLastKnownLocation(provider);
        }
    }

    /**
     * LocationTracker keeps the LocationManager and fused client of the first app that asked, as
     * one app process would; each test has a new app, so a test that reads the device starts here.
     */
    public static void forgetTheDevice() throws ReflectiveOperationException {
        for (String name : new String[]{"locationManager", "fusedClient", "lastLocation"}) {
            Field field = LocationTracker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        forgetTheDevice();
    }

    @Test
    public void myLocationButtonWithLocationOffLeavesTheMapAsItIs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        SupportMapFragment fragment = new SupportMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();

        LocationTracker.setupMap(activity, map[0], false, true, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
        String before = ((TextView) list.getChildAt(0)).getText().toString();
        Button myLocation = (Button) list.getChildAt(1);
        assertEquals("My location", myLocation.getText().toString());
        myLocation.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(LocationTracker.lastLocation);
        assertEquals(before, ((TextView) list.getChildAt(0)).getText().toString());
    }
}
