/*
 * Shows the signed-in user's own rental listings, either as a list fragment or as markers on a
 * map, switched through the bottom navigation bar. Listings come from
 * RentHouseApi.getMyRentHouses, whose reply arrives at MessageHandler; the handler parses the JSON
 * into DataStore and then loads markers or rebuilds the list. The map arrives later through
 * onMapReady, which calls refreshMap, and refreshMap starts a fetch when DataStore holds no items
 * yet. markerMap links each listing marker to its index in DataStore's items, and clearMap drops
 * the map and that table together so they stay in step. Tapping a marker's info window opens the
 * detail screen, and the options menu opens the add screen or clears the data and leaves.
 */
package xyz.obviren.renthouse.rent.manage;

import app.resources.LocationTracker;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.MapUtils;
import app.resources.AuthSession;
import app.resources.MarkerLoader;

import app.house.RentHouseApi;

import data.DataStore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

import app.auth.GoogleSignInHelper;
import app.web.JsonParsers;
import rentlist.RentListFragment;
import xyz.obviren.renthouse.rent.edit.Addnew_or_Modify;
import xyz.obviren.renthouse.rent.view.Content_Renthouse;

public class MainActivity_Map_Manage_rent extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Mode values set by the bottom navigation; the activity always starts in list mode.
     */
    private static final int Mode_List = 0, Mode_Map = 1;

    private ProgressBar progressBar;
    private BottomNavigationView bottomNavigation;
    /**
     * Last long-pressed point on the map, so a second long press at exactly the same coordinates
     * adds no duplicate marker.
     */
    private LatLng lastLatLng;
    /**
     * Receives the API replies and the control messages; it is passed to RentHouseApi and
     * GoogleSignInHelper as their reply target.
     */
    private final MessageHandler handler = new MessageHandler();
    private int navItemId = -1, // last selected navigation item, none yet.
            mode = Mode_List;
    /**
     * Maps each listing marker to its index in DataStore.getItems(). Null means no markers are
     * loaded, and loadMarkers only builds when it is null, so clearMap must reset it to null to
     * allow a reload.
     */
    private HashMap markerMap = null;
    private GoogleMap map = null;
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    if (item.getItemId() == navItemId) {
                        // duplicate , ignore
                        return false;
                    }

                    final int itemId = item.getItemId();
                    if (itemId == IdRes.navigation_list) {
                        mode = Mode_List;
                        updateView();
                    }
                    else if (itemId == IdRes.navigation_map) {
                        // The map mode is refused while no listings are loaded, because it would
                        // have no markers to show.
                        if (DataStore.getItems() != null && DataStore.getItems().size() > 0) {
                            mode = Mode_Map;
                            updateView();
                        }
                        else {
                            AppUtils.showMessage(MainActivity_Map_Manage_rent.this,
                                    getString(StringResources.no_any_my_data));
                            return false;
                        }
                    }
                    else
                        return false;

                    // Updated only after an accepted switch, so after a refused map switch the
                    // list stays current and the map can be tried again.
                    navItemId = item.getItemId();
                    return true;
                }
            };

    /**
     * Checks the network, then the sign-in, before launching the edit screen with the given
     * action. A pos below zero, such as the -1 sent by menu_add, adds no "pos" extra. The markers
     * and fragments are dropped around the launch, and finish closes this activity as well.
     */
    private synchronized void startAddActivity(final Activity activity,
                                               final String action,
                                               final int pos,
                                               final boolean finish) {

        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showMessage(activity, activity.getString(StringResources.no_internet_connection));
            return;
        }

        if (!AuthSession.signedIn) {
            AppUtils.showMessage(activity, activity.getString(StringResources.str_no_login));
            return;
        }

        final Intent intent = new Intent();
        intent.setClass(activity, Addnew_or_Modify.class);
        intent.putExtra("action", action);

        if (pos >= 0) {
            intent.putExtra("pos", pos);
        }

        // Markers are dropped before leaving, because this activity is left or finished.
        clearMap();
        activity.startActivity(intent);
        removeFragments();
        hideProgress();

        if (finish) {
            activity.finish();
        }
    }

    /**
     * Only works in map mode with a ready map and loaded markers. It resolves the tapped marker to
     * its listing index through markerMap and opens that listing's detail screen.
     */
    private void openMarkerItem(final Marker marker) {
        final int data_pos;
        if (mode != Mode_Map) // Map only
            return;

        if (map == null)
            return;

        if (markerMap == null || markerMap.size() <= 0 ) {
            Log.e("RentHouse", "no hm_map_marker data.");
            return;
        }

        // Markers added by a long press are not in markerMap, so tapping their info window ends
        // here with a toast.
        if (markerMap.get(marker) == null) {
            AppUtils.showToast(this, false, "can't find this marker...");
            return;
        }

        // The cast on an Object casts to Integer and unboxes the index stored for this marker.
        data_pos = (int)markerMap.get(marker);

        if (data_pos <= -1) {
            Log.e("RentHouse", "no alist data at " + data_pos);
            return;
        }

        if (DataStore.getItems() == null ||
            DataStore.getItems().get(data_pos) == null)
            return;

        if (data_pos <= -1) {
            AppUtils.showToast(this, false, "error! map marker id at " + data_pos);
            Log.e("RentHouse", "no data at jobj pos=" + data_pos);
            return;
        }

        openItemDetail(data_pos);
    }

    /**
     * Does nothing until the map is ready. With no data it starts a fetch, and the reply handler
     * draws the markers later; otherwise it redraws from the data it holds.
     */
    private void refreshMap() {
        if (map == null)
            return;

        if (DataStore.getItems() == null) {
            fetchData();
            return;
        }

        updateView();
    }

    /**
     * Each fragment is removed in its own transaction. Exceptions are only logged, so the add
     * screen still opens.
     */
    private void removeFragments() {
        try {
            for (Fragment f : getSupportFragmentManager().getFragments())
                getSupportFragmentManager().beginTransaction().remove(f).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only registered in map mode. A long press drops a plain marker titled with the looked-up
     * address, and it also shows that address as a toast when it is not blank.
     */
    private void setupMapLongClick() {
        if (map == null || mode != Mode_Map)
            return;
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                MarkerOptions myMarker;
                double lat, lng;
                final String addr;

                Log.d("RentHouse", "Map clicked");

                if (point == null)
                    return;

                lat = point.latitude;
                lng = point.longitude;

                if (lastLatLng != null) {

                    // Exact double equality, so only the identical point is skipped; a point a
                    // tiny distance away still gets a new marker.
                    if (lat == lastLatLng.latitude && lng == lastLatLng.longitude)
                        return;
                }

                lastLatLng = new LatLng(lat, lng);
                addr = MapUtils.getAddressText(MainActivity_Map_Manage_rent.this, lat, lng);
                if (addr != null && !addr.trim().isEmpty())
                    AppUtils.showShortToast(MainActivity_Map_Manage_rent.this, addr);
                myMarker = new MarkerOptions().position(lastLatLng).title(addr);
                map.addMarker(myMarker);
            }
        });
    }

    private void initMapFragment() {
        final SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(IdRes.fragment_map);
        if (fragment == null) {
            AppUtils.showShortToast(MainActivity_Map_Manage_rent.this, "error, map fragment is miss.");
            Log.e("RentHouse", "error, map fragment is miss.");
            return;
        }

        // fragment can be used map until commit() to showp .
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
        fragment.getMapAsync(MainActivity_Map_Manage_rent.this);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the screen for the current mode. While map is null, each call asks the fragment for
     * the map again.
     */
    private void updateView() {
        final SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(IdRes.fragment_map);
        final View fl = findViewById(IdRes.flContent);

        if (map == null)
            initMapFragment();

        // List mode hides the map fragment and puts a new RentListFragment into flContent each
        // time it is called.
        if (mode == Mode_List) { // list mode
            try {
                if (fragment != null)
                    getSupportFragmentManager().beginTransaction().hide(fragment).commit();

                Fragment f = RentListFragment.class.newInstance();

                getSupportFragmentManager().beginTransaction().replace(IdRes.flContent, f).commit();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RentHouse", "error: " + e.getLocalizedMessage());
            }

            fl.setVisibility(View.VISIBLE);
        }
        else { // Map mode

            // Map mode hides the list container and shows the map. It stops early when there is no
            // data, because the fetch reply calls loadMarkers later.
            fl.setVisibility(View.GONE);

            if (fragment != null)
                getSupportFragmentManager().beginTransaction().show(fragment).commit();

            if (DataStore.getItems() == null) {
                return;
            }
            // The first map view builds the markers; later calls reuse them and only fit the
            // camera around the existing ones.
            if (markerMap == null)
                loadMarkers();
            else
                MapUtils.fitMarkerBounds(map, markerMap, true);
            setupMapLongClick();
        }
    }

    /**
     * Returns when markers already exist, so markers are never added twice. It clears the map
     * first, and a null result from MarkerLoader means there were no items to place.
     */
    private void loadMarkers() {
        if (map == null || markerMap != null)
            return;

        clearMap();
        if ((markerMap = MarkerLoader.addMarkers(this,
                map, DataStore.getItems(), true)) == null) {
            AppUtils.showToast(MainActivity_Map_Manage_rent.this, true, "no item.");
            return;
        }

        // The info-window click listener is only attached when the markers are built in map mode.
        if (mode == Mode_Map)
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    openMarkerItem(marker);
                }
            });
    }

    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void clearMap() {
        if (map != null)
            map.clear();
        if (markerMap != null) {
            markerMap.clear();
            markerMap = null;
        }
    }

    /**
     * A visible progress bar serves as the in-flight flag, so a second call during a request sends
     * nothing. Returns true only when the request was sent, and the data then arrives as a handler
     * message. If the request cannot be sent, the bar is hidden again so later calls are not
     * blocked.
     */
    private boolean fetchData() {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
            return false;
        }

        if (progressBar != null && progressBar.isShown())
            return false;
        showProgress();
        if (!RentHouseApi.getMyRentHouses(this, handler, AuthSession.getUserNo())) {
            hideProgress();
            AppUtils.showMessage(this, "error at get data.");
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main_manage);

        progressBar = (ProgressBar) findViewById(IdRes.progressBar1);

        // An early return leaves the toolbar, navigation and DataStore unset, so the screen shows
        // only the dialog.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showOptionsDialog(this, false, true,
                    getString(StringResources.no_internet_connection));
            return;
        }

        if (!AuthSession.signedIn || FirebaseAuth.getInstance().getCurrentUser() == null) {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
            return;
        }

        final Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);


        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // show back button
            if (AuthSession.signedIn)
                actionBar.setTitle(getString(StringResources.str_my_manage) + ", uid:" + AuthSession.getUserNo());
        }

        bottomNavigation = (BottomNavigationView) findViewById(IdRes.navigation);
        if (bottomNavigation != null) {
            // The selection is set before the listener is attached, so it does not pass through
            // navListener and navItemId stays -1. A first tap on the list item is therefore
            // accepted and rebuilds the list.
            if (mode == Mode_List)
                bottomNavigation.setSelectedItemId(IdRes.navigation_list); // init selected
            else if (mode == Mode_Map)
                bottomNavigation.setSelectedItemId(IdRes.navigation_map);
            bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        }

        // DataStore must be initialised before updateView reads from it.
        DataStore.init(this);

        updateView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.menu_main_manage, menu);
        return true;
    }

    /**
     * Stores each fix in the shared LocationTracker. The camera moves only on the fix where the
     * shared counter reads exactly 2; for example, at counts 0 and 1 the fix is only stored, at 2
     * a toast shows and the camera moves, and from 3 on the fix is stored again.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            LocationTracker.lastLocation = location;

            if (LocationTracker.retryCount == 2) {
                AppUtils.showToast(this, false, getString(StringResources.onLocationChanged)
                        + "(" + LocationTracker.retryCount + ")");

                if (map != null) {
                    final double lat, lng;

                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    MapUtils.moveCamera(map, lat, lng, LocationTracker.zoomLevel, false);
                }
            }

            LocationTracker.retryCount++;
        }
    }

    @Override
    public void onMapReady(GoogleMap gmap) {
        if (gmap == null) {
            Log.e("RentHouse", "error! map==null.");
            AppUtils.showShortToast(this, "error! map==null.");
            return;
        }

        // The map must be stored before refreshMap, because refreshMap and the marker code return
        // early while map is null.
        map = gmap;
        LocationTracker.setupMap(this, gmap,
                    false, true, false, true);

        refreshMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int itemId = item.getItemId();
        if (itemId == IdRes.menu_add) {
            // finish is true, so this activity closes once the add screen starts.
            startAddActivity(this, "addnew", -1, true);
        }
        else if (itemId == android.R.id.home // back button.
                || itemId == IdRes.menu_exit) {
            // Clearing DataStore on leaving means the next open of this screen fetches the
            // listings again.
            DataStore.clear();
            LocationTracker.stopUpdates(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Location updates stop while paused; onResume starts them again.
        LocationTracker.stopUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2457) { // location permission request
            if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // recreate runs onCreate again, so the map and location setup restart with the
                // permission now granted.
                recreate();
            }

            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                AppUtils.showShortToast(this, "Access GPS Permission was denied!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // map may still be null here if onMapReady has not run yet.
        LocationTracker.refreshLocation(this, this,
            map, -1);

        invalidateOptionsMenu(); // update menu items

        GoogleSignInHelper.keepAlive(this, handler);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refetches when the map exists but the data was cleared. Before the map is ready,
        // onMapReady and refreshMap start the fetch instead.
        if (map != null && DataStore.getItems() == null) // don't check progressBar's isShown()
            fetchData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * replies run on that thread and can touch views.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            final Activity activity = MainActivity_Map_Manage_rent.this;

            // Replies that arrive after the activity starts finishing are dropped, so they do not
            // touch a closing screen.
            if (activity == null || activity.isFinishing()) {
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }

            switch (msg.what) {
                case 152043537: { // show message text
                    final String sMsg = (String) msg.obj;

                    hideProgress();

                    if (msg.obj != null)
                        AppUtils.showMessage(MainActivity_Map_Manage_rent.this, sMsg);

                    break;
                }

                case 153092098: { // result of getMyRentHouses()
                    hideProgress();
                    if (msg.obj == null) {
                        break;
                    }

                    final String jString = (String) msg.obj;
                    if (jString == null || jString.isEmpty()) {
                        break;
                    }

                    final HashMap json = JsonParsers.parseMap(jString);

                    if (json == null) {
                        break;
                    }

                    // Only the string "true" counts as success, and it also needs a "data" entry.
                    // The data is parsed as a second JSON string holding the list.
                    if (json.get("result") != null && json.get("result").equals("true") && json.get("data") != null) {
                        final ArrayList items = JsonParsers.parseList((String) json.get("data"));

                        if (items != null) {
                            // clearMap sets markerMap to null, so the loadMarkers call below
                            // rebuilds every marker from the new items instead of returning early.
                            clearMap();
                            DataStore.clear();
                            DataStore.setItems(items);

                            if (mode == Mode_Map)
                                loadMarkers();
                            else
                                updateView();
                            return;
                        }
                    }

                    // error at json
                    if (json.get("msg") != null && ((String) json.get("msg")).contains("no data"))
                        AppUtils.showMessage(MainActivity_Map_Manage_rent.this,
                                getString(StringResources.no_any_my_data));
                    else if (json.get("msg") != null) {
                        AppUtils.showMessage(MainActivity_Map_Manage_rent.this, (String) json.get("msg"));
                        return;
                    }
                    else {
                        AppUtils.showMessage(MainActivity_Map_Manage_rent.this, "unknown error!");
                        return;
                    }

                    break;
                }

                case 7340292: { // refresh map, arg1 == 1 clears it first

                    // Ignored in list mode, so nothing is drawn on the hidden map.
                    if ( mode == Mode_Map ) {
                        if ( msg.arg1 == 1 )
                            clearMap();
                        refreshMap();
                    }
                    break;
                }

                case 9437237: { // show progress bar
                    showProgress();
                    break;
                }

                case 9437238: { // hide progress bar
                    hideProgress();
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Opens the detail screen in "my" mode, where pos is an index into the same DataStore items
     * that markerMap points to.
     */
    void openItemDetail(int pos) {
        if ( DataStore.getItems() == null )
            return;

        final Intent intent = new Intent();
        intent.setClass(this, Content_Renthouse.class);
        intent.putExtra("type", "my");
        intent.putExtra("pos", pos);
        startActivity(intent);
    }
}
