/*
 * Keeps one shared, static set of location state for the whole program: a LocationManager, a fused
 * location client, the last known Location, and map settings read from preferences. setupMap
 * configures a GoogleMap and starts an asynchronous fetch when no location is known yet.
 * refreshLocation runs fetchLastLocation and then startUpdates, which loads mapType, searchRadius,
 * minTime and minDistance from preferences and registers the caller's listener. stopUpdates
 * unregisters that listener, drops the manager and clears the permission flag. Because of that
 * flag, the permission request with code 2457 is sent at most once between calls to stopUpdates.
 */
package app.resources;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DecimalFormat;

/**
 * Tracks the device location and sets up the Google map.
 */
@SuppressWarnings("unused")
public abstract class LocationTracker {

    /**
     * Here it{location manager}.
     */
    private static LocationManager locationManager;

    /**
     * [L] uiSettings.
     */
    private static UiSettings uiSettings;


    /**
     * [L] task call.
     */
    private static FusedLocationProviderClient fusedClient;

    /**
     * [L] last location.
     */
    public static Location lastLocation;

    /**
     * Formats with up to seven decimal places and drops trailing zeros, so 25.50000 prints as
     * "25.5".
     */
    public static DecimalFormat coordinateFormat = new DecimalFormat("0.#######");

    /**
     * Radius default; startUpdates replaces it with the integer stored under
     * "preference_list_map_radius".
     */
    public static int searchRadius = 1000;
    /**
     * Reset to 0 whenever a permission request is sent; refreshLocation stops early only when this
     * has reached 10 and a location is already known.
     */
    public static int retryCount = 0;
    /**
     * [C] minTime mill-sec.
     */
    private static int minTime = 10000;

    /**
     * [C] minDistance.
     */
    private static int minDistance = 100;


    /**
     * Shared by startUpdates and setupMap, so only one of them sends the permission request until
     * stopUpdates sets this back to false.
     */
    private static boolean permissionRequested = false;

    /**
     * [L]Types of maps(DEFAULT){@link GoogleMap#MAP_TYPE_NORMAL}.
     */
    private static int mapType = GoogleMap.MAP_TYPE_NORMAL;


    /**
     * Zoom level passed when the camera is moved to the location.
     */
    public static int zoomLevel = -1;


    /**
     * Reads the map settings and starts location updates.
     *
     * @param act        [E]onResume Activity actual which born.
     * @param listener   [E]listener for location updates.
     * @param requestedMapType map type 1 to 4; any other value reads the saved preference.
     * @return boolean.
     */
    synchronized private static boolean startUpdates(final Activity act, final LocationListener listener, int requestedMapType) {
        // A missing or finishing activity cannot show dialogs or request permissions, so nothing
        // is started.
        if (null == act || act.isFinishing()) {
            return false;
        }
        // Kept in the static field so that stopUpdates removes the listener from this same
        // manager.
        locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            MapUtils.showLocationDialog(act, true, true, act.getString(StringResources.googlemap_is_no_available));
            return false;
        }
        // Updates are blocked only when both fine and coarse permission are denied; either grant
        // is enough.
        if ((ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(//return void
                        act,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        2457
                );
                retryCount = 0;
            }
            // Returns false even right after sending the request; the caller has to call again
            // once the user answers.
            return false;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly set to true, only an enabled provider can be returned; when none
        // matches, the result is null and no updates start.
        final String provider = locationManager.getBestProvider(criteria, true);
        if (null == provider) {
            return false;
        }
        final SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(act);
        // The values 1 to 4 are GoogleMap's NORMAL, SATELLITE, TERRAIN and HYBRID types; a value
        // such as 0 falls through to the saved preference.
        if (requestedMapType >= 1 && requestedMapType <= 4) {
            mapType = requestedMapType;
        } else {
            // Preferences are stored as strings and parsed here, so a stored value that is not an
            // integer throws NumberFormatException out of this method.
            mapType = Integer.parseInt(pre.getString(
                    "preference_list_map_type", "1"
            ));
        }
        // Each default is the field's current value, so a missing key keeps the previous setting;
        // for example, minTime stays 10000.
        searchRadius = Integer.parseInt(pre.getString(
                "preference_list_map_radius", "" + searchRadius
        ));
        minTime = Integer.parseInt(pre.getString(
                "preference_list_map_mintime", "" + minTime//mill-sec
        ));
        minDistance = Integer.parseInt(pre.getString(
                "preference_list_map_minDistance", "" + minDistance
        ));

        // Seeds lastLocation before the first update arrives; it may be null if the provider has
        // no cached fix.
        lastLocation = locationManager.getLastKnownLocation(provider);//set first.

        // The listener is called at most about every minTime milliseconds and only after a move of
        // minDistance metres, 10000 ms and 100 m by default.
        locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);

        return true;
    }

    /**
     * show my location.
     *
     * @param act        [E] act.
     * @param gmap_final [E] map to move.
     * @return boolean.
     */
    @SuppressWarnings("WeakerAccess")
    synchronized public static boolean showMyLocation(final Activity act, final GoogleMap gmap_final) {
        if (null == gmap_final) {
            return false;
        }
        // stopUpdates sets the manager to null, so it is fetched again here.
        if (null == locationManager) {
            locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);// Coarse accuracy
        criteria.setAltitudeRequired(true);// Pass the altitude information
        criteria.setBearingRequired(false);// Not pass azimuth, direction
        criteria.setCostAllowed(true);// Allow costs
        criteria.setPowerRequirement(Criteria.POWER_LOW);// Low power consumption

        // If no manager can be obtained, this block is skipped and whatever lastLocation already
        // holds is used.
        if (null != locationManager) {
            int fineResult = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseResult = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION);
            if ((fineResult != PackageManager.PERMISSION_GRANTED) && coarseResult != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showShortToast(act, "app need GPS permissions.");
                return false;
            }
            String bestProvider = locationManager.getBestProvider(criteria, true);
            if (null == bestProvider) {
                return false;
            }
            // Replaces the shared lastLocation, possibly with null, which sends control to the
            // asynchronous fetch below.
            lastLocation = locationManager.getLastKnownLocation(bestProvider);
        }

        if (null == lastLocation) {
            // The camera moves later, when the fused client answers; true is returned before that
            // happens.
            fetchLastLocation(act, gmap_final);
        } else {
            LatLng ll = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            // Uses a fixed zoom of 17 here, not zoomLevel as the other camera moves do.
            gmap_final.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 17));
        }
        return true;
    }

    /**
     * Stop the location manager.
     */
    synchronized public static void stopUpdates(LocationListener listener) {
        // Exceptions are printed and swallowed so that the manager and the flag below are still
        // cleared.
        if (null != locationManager && null != listener) {
            try {
                //noinspection MissingPermission
                locationManager.removeUpdates(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 位置情報を更新しない
        locationManager = null;
        // Clearing the flag lets the next startUpdates or setupMap send the permission request
        // again.
        permissionRequested = false;
    }

    /**
     * Fetches the last location and starts location updates, unless a location
     * is already known and retryCount has reached 10.
     *
     * @param act        [E]act.
     * @param listener   [E]listener for location updates.
     * @param requestedMapType map type, see {@link #startUpdates}.
     */
    public static void refreshLocation(Activity act, LocationListener listener, GoogleMap gmap_final, int requestedMapType) {
        // Both steps are skipped only when a location exists and retryCount is at least 10; with
        // lastLocation null and retryCount 12, both still run.
        if (null != lastLocation) {
            if (retryCount >= 10) {
                return;
            }
        }
        fetchLastLocation(act, gmap_final);
        startUpdates(act, listener, requestedMapType);
    }

    /**
     * Applies the mapType loaded by the last startUpdates; before that it is NORMAL, and any value
     * outside the three listed types also gives NORMAL.
     */
    public static void applyMapType(final GoogleMap map) {
        if (null == map) {
            Log.d("RentHouse", "bypass! map==null");
            return;
        }
        switch (LocationTracker.mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * setup Map.
     *
     * @param act         [E]act.
     * @param map         [E]map to set up.
     * @param isTraffic   [E]Whether to display real-time traffic reports.
     * @param isMyLocal   [E]Whether to enable the my-location button.
     * @param isZoom      [E]not used.
     * @param moveTolocal [E]Whether to move the camera to the last location.
     */
    public static boolean setupMap(final Activity act, final GoogleMap map, boolean isTraffic, boolean isMyLocal, boolean isZoom, boolean moveTolocal) {
        if (null == act || act.isFinishing()) {
            Log.d("RentHouse", "bypass! act == null.");
            return false;
        }
        // Same permission gate and shared flag as in startUpdates, so whichever method runs first
        // sends the request.
        if ((ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(//return void
                        act,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        2457
                );
                retryCount = 0;
            }
            return false;
        }
        if (null == lastLocation) {
            // Runs before the null-map check; with a null map, the asynchronous result only
            // updates lastLocation.
            fetchLastLocation(act, map);
        }
        if (null == map) {
            Log.d("RentHouse", "bypass! map == null.");
            return false;
        }

        applyMapType(map);

        map.setTrafficEnabled(isTraffic);
        uiSettings = map.getUiSettings();
        // Tilt gestures are turned off while zoom controls, compass and toolbar are turned on.
        uiSettings.setTiltGesturesEnabled(false);

        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        // 位置情報を表示
        if (moveTolocal && null != lastLocation) {
            // The camera moves here only if a location is already known; otherwise the fetch above
            // moves it when the location arrives.
            MapUtils.moveCamera(map, lastLocation.getLatitude(), lastLocation.getLongitude(), zoomLevel, true);
        }
        if (isMyLocal) {
            uiSettings.setMyLocationButtonEnabled(isMyLocal);
            // Permission was confirmed above, so enabling the my-location layer is reached only
            // with a granted location permission.
            map.setMyLocationEnabled(true);
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Returning true consumes the click, so the map's default my-location
                    // behaviour runs only when showMyLocation returns false.
                    return showMyLocation(act, map);
                }
            });
        }
        return true;
    }

    /**
     * Get last known location.
     *
     * @param act        [E]Activity.
     * @param gmap_final [E]gmap_final.
     */
    synchronized private static void fetchLastLocation(final Activity act, final GoogleMap gmap_final) {
        if (null == act || act.isFinishing()) {
            return;
        }
        int fineResult = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseResult = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fineResult != PackageManager.PERMISSION_GRANTED && coarseResult != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showShortToast(act, "No GPS\u3000Permission.");
            return;
        }

        // Created once and kept for later calls, on the application context.
        if (null == fusedClient) {
            // The application context keeps the cached client from holding on to the activity that
            // first created it.
            fusedClient = LocationServices.getFusedLocationProviderClient(act.getApplicationContext());
        }

        if (null == fusedClient) {
            return;
        }

        Task locTask;
        // The request runs asynchronously; the listeners below are bound to the activity, so they
        // are dropped when that activity stops.
        locTask = fusedClient.getLastLocation();
        locTask.addOnFailureListener(act, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed request only shows the exception message; lastLocation is left as it
                // was.
                AppUtils.showShortToast(act, e.getLocalizedMessage());
            }
        });
        locTask.addOnSuccessListener(act, new OnSuccessListener() {
            @Override
            public void onSuccess(Object objLoc) {
                handleLocation((Location) objLoc);
            }

            public void handleLocation(Location loc) {
                // A null result means no cached fix exists; lastLocation keeps its previous value.
                if (null == loc) {
                    AppUtils.showShortToast(act, "No gps signal.");
                    return;
                }
                // Stores the fix in the shared field that refreshLocation, showMyLocation and
                // MarkerLoader's distance labels read.
                lastLocation = loc;
                if (gmap_final != null) {
                    // put location in center at startup
                    MapUtils.moveCamera(gmap_final, loc.getLatitude(), lastLocation.getLongitude(), zoomLevel, true);
                }
            }
        });
    }
}
